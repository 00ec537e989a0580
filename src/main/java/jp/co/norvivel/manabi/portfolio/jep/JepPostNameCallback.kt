package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

/**
 * Resolves the post name from the event's details; value only selects which detail is read.
 */
internal object JepPostNameCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return when (value) {
            // "P710" shows the free-text post name instead of a table lookup
            "P710" -> info.detail("post_name_text")
            else -> jepPostName[info.detail("post_name")]
        }
    }
}
