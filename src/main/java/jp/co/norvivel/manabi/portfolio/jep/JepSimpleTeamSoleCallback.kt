/*
 * Maps a raw team_sole value through jepTeamSole, the same table JepTeamSoleCallback reads.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepSimpleTeamSoleCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepTeamSole[value]
    }
}
