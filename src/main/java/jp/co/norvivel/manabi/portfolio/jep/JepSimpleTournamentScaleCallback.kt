/*
 * Maps a raw tournament_scale value through jepTournamentScale, the table
 * JepTournamentScaleCallback also reads.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepSimpleTournamentScaleCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepTournamentScale[value]
    }
}
