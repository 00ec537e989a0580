/*
 * Maps a raw team_sole value through jepTeamSole, exactly as JepSimpleTeamSoleCallback does.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepTeamSoleCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepTeamSole[value]
    }
}
