/*
 * Lays out a representative-selection record: invoke issues label and key rows in order and sends
 * scale, representative level, team type and participation form through JepE18 callbacks; unlike
 * JepE17, no row carries a unit suffix.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object JepE18 : JepLayout {
  override fun invoke(): Unit {
    JepDetail("コンクール・コンテスト・大会名", "tournament_name")
    JepDetail("主催者名", "organizer_name")
    JepDetailCallback("大会規模", "tournament_scale", JepE18TournamentScale)
    JepDetail("開催年月日", "holding_date")
    JepDetailCallback("代表レベル", "representative_level", JepE18RepresentativeLevel)
    JepDetail("招集団体", "summons_group")
    JepDetail("出場部門", "appearance_section")
    JepDetailCallback("団体個人", "team_sole", JepE18TeamSole)
    JepDetail("ポジション・パート・役割", "position_part_participate")
    // The key is __participation_form, yet the callback reads participation_form from info itself.
    JepDetailCallback("参加形態", "__participation_form", JepE18ParticipationForm)
    JepDetail("ふりかえり", "reflection")
  }
}
