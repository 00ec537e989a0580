/*
 * Invoking this object declares the club fields in the order listed. Only the activity-unit row is
 * routed through a mapper. The last three rows pass a third string: the label itself for the
 * successor row, and 回 for the two counts.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

internal object JepEClubDetails : () -> Unit by pfo@{
    JepDetail("活動カテゴリ", "__activity_category")
    /**
     * Its value is resolved by JepEActivityUnitMapper, not taken as-is like the neighbouring rows.
     */
    JepDetailCallback("活動単位", "activity_unit", JepEActivityUnitMapper)
    JepDetail("所属団体名", "belong_organization_name")
    JepDetail("開始日", "start_date")
    JepDetail("終了日", "end_date")
    JepDetail("活動を選んだ理由", "club_select_reason")
    JepDetail("目標", "target")
    JepDetail("伝統芸能継承者（家元等）", "entertainment_successor", "伝統芸能継承者（家元等）")
    JepDetail("選手登録された公式大会数", "tournaments_number", "回")
    JepDetail("選手登録された公式試合数", "games_number", "回")
}
