/*
 * The code P714 selects the post_name_text detail; any other value looks up the stored post_name
 * detail in jepPostName, giving null if it is unmapped.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD6PostName: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return if (value == "P714") {
            info.detail("post_name_text")
        } else {
            jepPostName[info.detail("post_name")]
        }
    }
}
