/*
 * Returns the jepPresenceOfSelection entry for the stored value and does not read the event info
 * argument.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object PresenceOfSelectionLookup : (String, PfoJepEventInfo) -> String? {
    operator override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepPresenceOfSelection[value]
    }
}
