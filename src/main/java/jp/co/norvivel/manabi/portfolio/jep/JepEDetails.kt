/*
 * Invoked as a no-argument function, it builds one category's detail entries in a fixed sequence,
 * each pairing a Japanese label with a data key, some adding a unit such as 人 or 回.
 * JepDetailCallback entries pass the stored value and an info object to a lambda or callback
 * object that translates it.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object JepEDetails : () -> Unit {
    override fun invoke() {
    JepDetail("コンクール・コンテスト・大会名", "tournament_name")
    JepDetail("主催者名", "organizer_name")
    JepDetail("開催回", "holding_time", "回")
    JepDetail("開催年月日", "holding_date")
    JepDetail("開催場所", "holding_place")
    JepDetailCallback("後援者名", "sponsor_name_text", JepSponsorNameCallback)
    JepDetailCallback("大会規模", "tournament_scale", JepTournamentScaleCallback)
    JepDetailCallback("予選・審査の有無", "preelection_examination", { value, info -> jepPreelectionExamination.get(value) })
    JepDetail("大会参加人数", "attend_people_school", "人")
    JepDetail("大会参加校数", "people_school_extra", "校")
    JepDetail("出場部門", "appearance_section")
    JepDetailCallback("団体個人", "team_sole", { value, info -> jepTeamSole.get(value) })
    JepDetail("ポジション・パート・役割", "position")
    JepDetailCallback("参加形態", "participation_form", { value, info -> jepParticipationForm.get(value) })
    JepDetailCallback("順位・成績", "order_result", { value, info -> jepOrderResult.get(value) })
    JepDetail("受賞名称", "award_name")
    JepDetail("受賞者数", "award_number", "人")
    JepDetail("記録", "record")
    // When the value is その他, the free-text field MVP_commendation_text is used; otherwise the
    // MVP_commendation code, not the value itself, is looked up in jepMVPCommendation.
    JepDetailCallback("ＭＶＰなどの表彰", "__MVP_commendation", { value, info ->
        if (value == "その他") {
            info.detail("MVP_commendation_text")
        } else {
            jepMVPCommendation.get(info.detail("MVP_commendation"))
        }
    })
    JepDetail("同表彰の受賞人数", "award_people_number", "人")
    JepDetail("大会のふりかえり", "match_review")
    }
}
