/*
 * Maps a raw post-name value to the string that jepPostName holds for that value.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD6_1: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepPostName[value]
    }
}
