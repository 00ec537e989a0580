/*
 * Lists the detail rows for a membership entry, each pairing Japanese heading text with a detail
 * key. Only activity_unit goes through a callback, JepActivityUnitCallback, which looks the value
 * up in a table.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

internal val JepBelongDetails: JepDetailsAlgorithm = {
    JepDetailCallback("活動単位", "activity_unit", JepActivityUnitCallback)
    JepDetail("所属団体名", "belong_organization_name")
    JepDetail("開始日", "belong_start_date")
    JepDetail("終了日", "belong_end_date")
    JepDetail("活動を選んだ理由", "reason_belonging")
    JepDetail("目標", "target")
}
