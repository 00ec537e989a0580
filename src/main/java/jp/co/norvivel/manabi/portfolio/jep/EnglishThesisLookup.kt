/*
 * Returns the jepEnglishThesis entry for the stored value and does not read the event info
 * argument.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object EnglishThesisLookup : (String, PfoJepEventInfo) -> String? {
    operator override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepEnglishThesis[value]
    }
}
