/*
 * Looks up the raw tournament scale value in jepTournamentScale; the event info is unused.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDTournamentScaleAlt = { v: String, _: PfoJepEventInfo ->
    jepTournamentScale.get(v)
}
