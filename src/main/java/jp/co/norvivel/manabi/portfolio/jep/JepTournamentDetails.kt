/*
 * Lists the detail rows for a full tournament or contest entry, pairing Japanese headings with
 * detail keys. Count rows pass a Japanese counter word such as 人, 回 or 校 as a third argument. Two
 * rows fall back when their text is empty: sponsor_name_text falls back to __sponsor_name, and
 * MVP_commendation_text to a jepMVPCommendation lookup of MVP_commendation. Four more rows decode
 * codes through single-table callbacks.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback
import jp.co.norvivel.manabi.portfolio.JepDetailCallbackHtml

internal val JepTournamentDetails: JepDetailsAlgorithm = {
    JepDetail("コンクール・コンテスト・大会名", "tournament_name")
    JepDetail("開催回", "holding_time", "回")
    JepDetail("開催年月日", "holding_date")
    JepDetail("開催場所", "holding_place")
    JepDetail("主催者名", "organizer_name")
    JepDetailCallback("後援者名", "sponsor_name_text", JepSponsorNameCallback)
    JepDetailCallback("大会規模", "tournament_scale", JepTournamentScaleCallback)
    JepDetailCallback("予選・審査の有無", "preelection_examination", JepPreelectionCallback)
    JepDetail("大会参加人数", "attend_people_school", "人")
    JepDetail("大会参加校数", "people_school_extra", "校")
    JepDetail("出場部門", "appearance_section")
    JepDetailCallback("団体個人", "team_sole", JepTeamSoleCallback)
    JepDetail("ポジション・パート・役割", "position_part_participate")
    JepDetailCallback("順位・成績", "order_result", JepOrderResultCallback)
    JepDetail("受賞名称", "award_name")
    JepDetail("受賞者数", "award_number", "人")
    JepDetailCallbackHtml("ＭＶＰなどの表彰", "MVP_commendation_text", JepMvpCommendationCallback)
    JepDetail("同表彰の受賞人数", "award_people_number", "人")
    JepDetail("ふりかえり", "reflection")
}
