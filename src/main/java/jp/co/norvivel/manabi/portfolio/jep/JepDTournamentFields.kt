/*
 * Lists the full tournament detail entries, sixteen in all, each pairing a Japanese label with a
 * detail key. Five entries pass a callback that converts the stored value. The count fields carry
 * a counter word such as 回, 人 or 校 as a third argument.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

val JepDTournamentFields = {
    JepDetail("コンクール・コンテスト・大会名", "tournament_name")
    JepDetail("主催者名", "organizer_name")
    JepDetail("開催回", "holding_time", "回")
    JepDetail("開催年月日", "holding_date")
    JepDetail("開催場所", "holding_place")
    JepDetailCallback("後援者名", "sponsor_name_text", JepDSponsorName)
    JepDetailCallback("大会規模", "tournament_scale", JepDTournamentScaleValue)
    JepDetailCallback("予選・審査の有無", "preelection_examination", JepDPreelectionExamination)
    JepDetail("大会参加人数", "attend_people_school", "人")
    JepDetail("大会参加校数", "people_school_extra", "校")
    JepDetail("出場部門", "appearance_section")
    JepDetailCallback("団体個人", "team_sole", JepDTeamSole)
    JepDetail("ポジション・パート・役割", "position_part_participate")
    JepDetailCallback("順位・成績", "order_result", JepDOrderResult)
    JepDetail("受賞名称", "award_name")
    JepDetail("大会のふりかえり", "match_review")
}
