/*
 * Maps the raw tournament scale value through jepTournamentScale; the event info is ignored.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDTournamentScaleLabel = { v: String, _: PfoJepEventInfo ->
    jepTournamentScale.get(v)
}
