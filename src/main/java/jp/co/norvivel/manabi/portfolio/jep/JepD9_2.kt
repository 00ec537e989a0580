/*
 * Turns a tournament-scale value into the string that jepTournamentScale holds for that value.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD9_2: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepTournamentScale[value]
    }
}
