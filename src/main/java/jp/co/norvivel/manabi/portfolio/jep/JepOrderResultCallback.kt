/*
 * Maps a raw order_result value to display text through the jepOrderResult table.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepOrderResultCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepOrderResult[value]
    }
}
