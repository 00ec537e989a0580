/*
 * Turns a team-or-individual value into the string that jepTeamSole holds for that value.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD9_3: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepTeamSole[value]
    }
}
