/*
 * Keeps a non-empty sponsor name as given. When the value is the empty string, it falls back to
 * the event's __sponsor_name detail.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepSponsorNameCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return when {
            value == "" -> info.detail("__sponsor_name")
            else -> value
        }
    }
}
