/*
 * Maps a raw representative_level value to display text through the jepRepresentativeLevel table.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepSimpleRepresentativeLevelCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepRepresentativeLevel[value]
    }
}
