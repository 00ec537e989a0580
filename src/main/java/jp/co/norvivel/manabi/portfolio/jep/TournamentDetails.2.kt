package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * Each call pairs a display label with a detail key. The third argument, where given, is a unit
 * suffix such as 回, 人 or 校. Calls run in listed order.
 */
object TournamentDetails : () -> Unit {
    operator override fun invoke() {
        JepDetail("大会名", "tournament_name")
        JepDetail("主催者名", "organizer_name")
        JepDetail("開催回", "holding_time", "回")
        JepDetail("開催年月日", "holding_date")
        JepDetail("開催場所", "holding_place")
        JepDetailCallback("後援者名", "sponsor_name_text", SponsorNameLookup)
        JepDetailCallback("大会規模", "tournament_scale", TournamentScaleLookup)
        JepDetailCallback("予選・審査の有無", "preelection_examination", PreelectionExaminationLookup)
        JepDetail("大会参加人数", "attend_people_school", "人")
        JepDetail("大会参加校数", "people_school_extra", "校")
        JepDetail("種目・階級", "head_class")
        JepDetailCallback("団体個人", "team_sole", TeamSoleLookup)
        JepDetail("ポジション", "position")
        JepDetailCallback("参加形態", "participation_form", ParticipationFormLookup)
        JepDetailCallback("順位・成績", "order_result", OrderResultLookup)
        JepDetail("記録", "record")
        // MvpCommendationLookup reads MVP_commendation and MVP_commendation_text from info as
        // well.
        JepDetailCallback("ＭＶＰなどの表彰", "__MVP_commendation", MvpCommendationLookup)
        JepDetail("同表彰の受賞人数", "award_people_number", "人")
        JepDetail("試合状況・コンディション", "condition")
        JepDetail("試合のふりかえり", "match_review")
    }
}
