/*
 * When invoked, passes the contest fields in order to JepDetail, or to JepDetailCallback with a
 * converter where the stored value is rewritten first.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object JepD9: () -> Unit {
    override fun invoke() {
        JepDetail("コンクール・コンテスト・大会名", "tournament_name")
        JepDetail("主催者名", "organizer_name")
        JepDetail("開催回", "holding_time", "回")
        JepDetail("開催年月日", "holding_date")
        JepDetail("開催場所", "holding_place")

        // JepD9_1 keeps this value as given and uses the __sponsor_name detail only when the value
        // is empty.
        JepDetailCallback("後援者名", "sponsor_name_text", JepD9_1)
        // JepD9_2 to JepD9_5 each swap a value for its entry in one jep table.
        JepDetailCallback("大会規模", "tournament_scale", JepD9_2)

        JepDetail("大会参加人数", "attend_people_school", "人")
        JepDetail("大会参加校数", "people_school_extra", "校")
        JepDetail("出場部門", "appearance_section")
        JepDetailCallback("団体個人", "team_sole", JepD9_3)
        JepDetail("ポジション・パート・役割", "position_part_participate")
        JepDetailCallback("参加形態", "participation_form", JepD9_4)
        JepDetailCallback("順位・成績", "order_result", JepD9_5)
        JepDetail("受賞名称", "award_name")
        JepDetail("受賞者数", "award_number", "人")
        JepDetail("記録", "record")
        // JepD9_6 reads MVP_commendation and MVP_commendation_text from info as well.
        JepDetailCallback("ＭＶＰなどの表彰", "__MVP_commendation", JepD9_6)
        JepDetail("同表彰の受賞人数", "award_people_number", "人")
        JepDetail("大会のふりかえり", "match_review")
    }
}
