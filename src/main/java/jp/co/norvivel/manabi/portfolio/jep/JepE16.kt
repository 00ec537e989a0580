/*
 * Defines a layout whose invoke call issues one JepDetail per field, pairing a Japanese label with
 * a record key, in a fixed order.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object JepE16 : JepLayout {
  override fun invoke(): Unit {
    JepDetail("活動カテゴリ", "__activity_category")
    // The activity unit goes through JepE16ActivityUnit rather than being passed straight through
    // as the other rows are.
    JepDetailCallback("活動単位", "activity_unit", JepE16ActivityUnit)
    JepDetail("所属団体名", "belong_organization_name")
    JepDetail("開始日", "start_date")
    JepDetail("終了日", "end_date")
    JepDetail("活動を選んだ理由", "club_select_reason")
    JepDetail("目標", "target")
    JepDetail("選手登録された公式大会数", "tournaments_number", "回")
    JepDetail("選手登録された公式試合数", "games_number", "回")
  }
}
