/*
 * Lists the shorter tournament detail entries and adds representative_level and summons_group.
 * tournament_scale goes through JepDTournamentScaleLabel and team_sole through JepDTeamSoleValue.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

val JepDTournamentShortFields = {
    JepDetail("コンクール・コンテスト・大会名", "tournament_name")
    JepDetail("主催者名", "organizer_name")
    JepDetailCallback("大会規模", "tournament_scale", JepDTournamentScaleLabel)
    JepDetail("開催年月日", "holding_date")
    JepDetailCallback("代表レベル", "representative_level", JepDRepresentativeLevel)
    JepDetail("招集団体", "summons_group")
    JepDetail("出場部門", "appearance_section")
    JepDetailCallback("団体個人", "team_sole", JepDTeamSoleValue)
    JepDetail("ポジション・パート・役割", "position_part_participate")
    JepDetailCallback("参加形態", "__participation_form", JepDParticipationForm)
    JepDetail("ふりかえり", "reflection")
}
