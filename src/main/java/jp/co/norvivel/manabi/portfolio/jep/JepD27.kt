/*
 * Invoking it calls JepDetail or JepDetailCallback once per field in a fixed order. Each
 * JepDetailCallback row also passes an object that takes the field's string value plus a
 * PfoJepEventInfo and returns a String or null.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object JepD27 : () -> Unit {
    override fun invoke() {
        JepDetail("コンクール・コンテスト・大会名", "tournament_name")
        // The optional third argument is a unit string, here 回; the people and school counts pass
        // 人 and 校.
        JepDetail("開催回", "holding_time", "回")
        JepDetail("開催年月日", "holding_date")
        JepDetail("開催場所", "holding_place")
        JepDetail("主催者名", "organizer_name")
        JepDetailCallback("後援者名", "sponsor_name_text", JepD27Sponsor)
        JepDetailCallback("大会規模", "tournament_scale", JepD27TournamentScale)
        JepDetailCallback("予選・審査の有無", "preelection_examination", JepD27PreelectionExamination)
        JepDetail("大会参加人数", "attend_people_school", "人")
        JepDetail("大会参加校数", "people_school_extra", "校")
        JepDetail("出場部門", "appearance_section")
        JepDetailCallback("団体個人", "team_sole", JepD27TeamSole)
        JepDetail("ポジション・パート・役割", "position_part_participate")
        JepDetailCallback("順位・成績", "order_result", JepD27OrderResult)
        JepDetail("受賞名称", "award_name")
        JepDetail("受賞者数", "award_number", "人")
        // JepD27MvpCommendation ignores this key's name and reads MVP_commendation and
        // MVP_commendation_text from the info itself.
        JepDetailCallback("ＭＶＰなどの表彰", "__MVP_commendation", JepD27MvpCommendation)
        JepDetail("同表彰の受賞人数", "award_people_number", "人")
        JepDetail("ふりかえり", "reflection")
    }
}
