/*
 * Translates the value through the jepPreelectionExamination map; a value missing from the map
 * yields null.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD27PreelectionExamination : (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepPreelectionExamination[value]
    }
}
