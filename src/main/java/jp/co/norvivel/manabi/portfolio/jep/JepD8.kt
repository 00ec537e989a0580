/*
 * When invoked, passes the club-activity fields to JepDetail, except activity_category, which goes
 * through JepDetailCallback with a converter.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object JepD8: () -> Unit {
    override fun invoke() {
        // JepD8_1 swaps the raw category value for its jepActivityCategory entry.
        JepDetailCallback("活動カテゴリ", "activity_category", JepD8_1)

        JepDetail("部活動名", "club_name")
        JepDetail("活動開始日", "start_date")
        JepDetail("活動終了日", "end_date")
        JepDetail("部活を選んだ理由", "club_select_reason")
        JepDetail("目標", "target")
        JepDetail("選手登録された公式大会数", "tournaments_number", "回")
        JepDetail("選手登録された公式試合数", "games_number", "回")
    }
}
