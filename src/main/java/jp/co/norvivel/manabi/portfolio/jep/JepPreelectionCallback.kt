/*
 * Maps a raw preelection_examination value to display text through the jepPreelectionExamination
 * table.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepPreelectionCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepPreelectionExamination[value]
    }
}
