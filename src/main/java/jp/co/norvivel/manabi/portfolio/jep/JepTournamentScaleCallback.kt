/*
 * Maps a raw tournament_scale value through jepTournamentScale, as
 * JepSimpleTournamentScaleCallback does.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepTournamentScaleCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepTournamentScale[value]
    }
}
