/*
 * Lists the tournament detail fields as JepDetail label-key pairs, mapping coded values through
 * callbacks: four index a jep table by the field's own value, two pass named callback objects, and
 * the MVP commendation callback reads other keys.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * 大会の詳細項目
 */
object TournamentDetails: () -> Unit  {
    override fun invoke() {
        JepDetail("大会名", "tournament_name")
        JepDetail("主催者名", "organizer_name")
        JepDetail("開催回", "holding_time", "回")
        JepDetail("開催年月日", "holding_date")
        JepDetail("開催場所", "holding_place")
        JepDetailCallback("後援者名", "sponsor_name_text", JepSponsorNameCallback)
        JepDetailCallback("大会規模", "tournament_scale", JepTournamentScaleCallback)
        JepDetailCallback("予選・審査の有無", "preelection_examination") { value, _ -> jepPreelectionExamination[value] }
        JepDetail("大会参加人数", "attend_people_school", "人")
        JepDetail("大会参加校数", "people_school_extra", "校")
        JepDetail("種目・階級", "head_class")
        JepDetailCallback("団体個人", "team_sole") { value, _ -> jepTeamSole[value] }
        JepDetail("ポジション", "position")
        JepDetailCallback("参加形態", "participation_form") { value, _ -> jepParticipationForm[value] }
        JepDetailCallback("順位・成績", "order_result") { value, _-> jepOrderResult[value] }
        JepDetail("記録", "record")
        // The callback tests the __MVP_commendation value but looks up jepMVPCommendation with the
        // separate MVP_commendation key, so the tested key and the indexed key are not the same.
        JepDetailCallback("ＭＶＰなどの表彰", "__MVP_commendation") { value, info ->
            if(value == "その他")
                info.detail("MVP_commendation_text")
            else
                jepMVPCommendation[info.detail("MVP_commendation")]
        }
        JepDetail("同表彰の受賞人数", "award_people_number", "人")
        // This label has a line break between its two parts.
        JepDetail("試合状況・\nコンディション", "condition")
        JepDetail("試合のふりかえり", "match_review")
    }
}
