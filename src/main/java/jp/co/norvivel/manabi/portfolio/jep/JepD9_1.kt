/*
 * Returns the sponsor_name_text value unchanged; only when it is empty does it fall back to info's
 * __sponsor_name detail.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD9_1: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return if(value == "") {
            info.detail("__sponsor_name")
        } else {
            value
        }
    }
}
