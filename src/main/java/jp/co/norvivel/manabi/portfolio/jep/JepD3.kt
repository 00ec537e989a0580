/*
 * Invoking it calls JepDetail or JepDetailCallback for each field in a fixed order, with four rows
 * converting their values through JepD3 callback objects.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object JepD3 : () -> Unit {
    override fun invoke() {
        JepDetail("大会名", "tournament_name")
        JepDetail("主催者名", "organizer_name")
        JepDetailCallback("大会規模", "tournament_scale", JepD3TournamentScale)
        JepDetail("開催年月日", "holding_date")
        JepDetailCallback("代表レベル", "representative_level", JepD3RepresentativeLevel)
        JepDetail("招集団体", "summons_group")
        JepDetail("種目・階級", "head_class")
        JepDetailCallback("団体個人", "team_sole", JepD3TeamSole)
        JepDetail("ポジション", "position")
        // JepD3ParticipationForm reads participation_form and participation_form_text from the
        // info itself, not this key.
        JepDetailCallback("参加形態", "__participation_form", JepD3ParticipationForm)
        JepDetail("ふりかえり", "reflection")
    }
}
