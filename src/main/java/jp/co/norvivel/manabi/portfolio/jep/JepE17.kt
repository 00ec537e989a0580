/*
 * Lays out a competition record: invoke emits label and key rows in sequence, routes coded fields
 * through JepE17 callback objects, and passes a count suffix (回, 人 or 校) as a third argument for
 * numeric fields.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object JepE17 : JepLayout {
  override fun invoke(): Unit {
    JepDetail("コンクール・コンテスト・大会名", "tournament_name")
    JepDetail("主催者名", "organizer_name")
    JepDetail("開催回", "holding_time", "回")
    JepDetail("開催年月日", "holding_date")
    JepDetail("開催場所", "holding_place")
    // The key ends in _text, and JepE17SponsorName substitutes the __sponsor_name detail when this
    // value is empty.
    JepDetailCallback("後援者名", "sponsor_name_text", JepE17SponsorName)
    JepDetailCallback("大会規模", "tournament_scale", JepE17TournamentScale)
    JepDetailCallback("予選・審査の有無", "preelection_examination", JepE17PreelectionExamination)
    JepDetail("大会参加人数", "attend_people_school", "人")
    JepDetail("大会参加校数", "people_school_extra", "校")
    JepDetail("出場部門", "appearance_section")
    JepDetailCallback("団体個人", "team_sole", JepE17TeamSole)
    JepDetail("ポジション・パート・役割", "position_part_participate")
    // The rank is decoded through the shared jepOrderResult table.
    JepDetailCallback("順位・成績", "order_result", JepE17OrderResult)
    JepDetail("受賞名称", "award_name")
    JepDetail("受賞者数", "award_number", "人")
    JepDetail("大会のふりかえり", "match_review")
  }
}
