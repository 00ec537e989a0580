/*
 * Turns an activity-category value into the string that jepActivityCategory holds for that value.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD8_1: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepActivityCategory[value]
    }
}
