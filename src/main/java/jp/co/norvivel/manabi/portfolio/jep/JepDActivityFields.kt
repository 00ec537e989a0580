/*
 * Defines the club activity detail entries, each pairing a Japanese label with a detail key;
 * activity_category is converted through the JepDActivityCategory callback.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

val JepDActivityFields = {
    JepDetailCallback("活動カテゴリ", "activity_category", JepDActivityCategory)
    JepDetail("部活動名", "club_name")
    JepDetail("活動開始日", "start_date")
    JepDetail("活動終了日", "end_date")
    JepDetail("部活を選んだ理由", "club_select_reason")
    JepDetail("目標", "target")
    JepDetail("選手登録された公式大会数", "tournaments_number", "回")
    JepDetail("選手登録された公式試合数", "games_number", "回")
}
