/*
 * Calls JepDetail once per activity field with a Japanese label and a data key. The activity unit
 * instead goes through JepDetailCallback, so ActivityUnitLookup turns its stored code into a
 * label.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object ActivityDetails : () -> Unit {
    operator override fun invoke() {
        JepDetailCallback("活動単位", "activity_unit", ActivityUnitLookup)
        JepDetail("所属団体名", "belong_organization_name")
        JepDetail("開始日", "start_date")
        JepDetail("終了日", "end_date")
        JepDetail("活動を選んだ理由", "club_select_reason")
        JepDetail("目標", "target")
    }
}
