package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

/**
 * The only converter here typed to return a non-null String.
 */
object JepD27Sponsor : (String, PfoJepEventInfo) -> String {
    override fun invoke(value: String, info: PfoJepEventInfo): String {
        // An empty value falls back to the stored sponsor name
        return if (value == "") {
            info.detail("__sponsor_name")
        } else value
    }
}
