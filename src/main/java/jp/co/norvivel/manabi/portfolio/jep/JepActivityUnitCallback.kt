/*
 * Turns a raw activity_unit value into display text by indexing the jepActivityUnit table with it.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepActivityUnitCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepActivityUnit[value]
    }
}
