/*
 * Invoking this object declares the tournament fields from top to bottom. Rows whose values need
 * translating use JepDetailCallback with a mapper. Four of those mappers do a plain table lookup,
 * while JepEMvpCommendationMapper also reads other details from the event info. Count rows pass 回
 * or 人 as a third argument.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

internal object JepETournamentDetails : () -> Unit by pfo@{
    JepDetail("コンクール・コンテスト・大会名", "tournament_name")
    JepDetail("主催者名", "organizer_name")
    JepDetail("開催回", "holding_time", "回")
    JepDetail("開催年月日", "holding_date")
    JepDetail("開催場所", "holding_place")
    JepDetailCallback("大会規模", "tournament_scale", JepETournamentScaleMapper)
    JepDetailCallback("予選・審査の有無", "preelection_examination", JepEPreelectionMapper)
    JepDetail("大会参加人数", "participation_number", "人")
    JepDetail("出場部門", "appearance_section")
    JepDetailCallback("団体個人", "team_sole", JepETeamSoleMapper)
    JepDetail("ポジション・パート・役割", "position_part_participate")
    JepDetailCallback("順位・成績", "order_result", JepEOrderResultMapper)
    JepDetail("受賞名称", "award_name")
    JepDetail("受賞者数", "award_number", "人")
    /**
     * The key is prefixed with __. The mapper reads MVP_commendation or MVP_commendation_text
     * itself.
     */
    JepDetailCallback("ＭＶＰなどの表彰", "__MVP_commendation", JepEMvpCommendationMapper)
    JepDetail("同表彰の受賞人数", "award_people_number", "人")
    JepDetail("大会のふりかえり", "tournament_reviews")
}
