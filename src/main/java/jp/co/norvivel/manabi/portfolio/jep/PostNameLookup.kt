package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

/**
 * Only the exact code P706 takes the free-text branch; every other code goes through jepPostName.
 */
object PostNameLookup : (String, PfoJepEventInfo) -> String? {
    operator override fun invoke(value: String, info: PfoJepEventInfo): String? {
        // Code P706 shows the free-text entry instead of the mapped label
        return if (value == "P706") info.detail("post_name_text")
               else jepPostName[info.detail("post_name")]
    }
}
