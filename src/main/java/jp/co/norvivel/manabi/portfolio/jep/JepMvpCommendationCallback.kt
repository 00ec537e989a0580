/*
 * Returns a non-empty value unchanged. An empty value is replaced by looking up the event's
 * MVP_commendation detail in jepMVPCommendation.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepMvpCommendationCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return when {
            value.isEmpty() -> jepMVPCommendation[info.detail("MVP_commendation")]
            else -> value
        }
    }
}
