/*
 * Returns the jepTournamentScale entry for the given key and ignores the event info.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal val JepETournamentScaleMapper = pfo@{ key: String, _: PfoJepEventInfo -> jepTournamentScale[key] }
