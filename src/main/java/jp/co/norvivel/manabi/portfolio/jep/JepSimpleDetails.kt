/*
 * Lists the detail rows for a simpler tournament entry, pairing Japanese headings with detail
 * keys. Four coded fields go through single-table callbacks: tournament_scale,
 * representative_level, team_sole and participation_form. The scale and team_sole callbacks read
 * the same tables that JepTournamentDetails' callbacks use.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

internal val JepSimpleDetails: JepDetailsAlgorithm = {
    JepDetail("大会名", "tournament_name")
    JepDetail("主催者名", "organizer_name")
    JepDetailCallback("大会規模", "tournament_scale", JepSimpleTournamentScaleCallback)
    JepDetail("開催年月日", "holding_date")
    JepDetailCallback("代表レベル", "representative_level", JepSimpleRepresentativeLevelCallback)
    JepDetail("招集団体", "summons_group")
    JepDetail("種目・階級", "head_class")
    JepDetailCallback("団体個人", "team_sole", JepSimpleTeamSoleCallback)
    JepDetail("ポジション", "position")
    JepDetailCallback("参加形態", "participation_form", JepSimpleParticipationFormCallback)
    JepDetail("ふりかえり", "reflection")
}
