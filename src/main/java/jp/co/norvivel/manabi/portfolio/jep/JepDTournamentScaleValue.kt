/*
 * Converts the raw tournament scale value using jepTournamentScale; the event info is unused.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDTournamentScaleValue = { v: String, _: PfoJepEventInfo ->
    jepTournamentScale.get(v)
}
