/*
 * Turns a participation-form value into the string that jepParticipationForm holds for that value.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD9_4: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepParticipationForm[value]
    }
}
