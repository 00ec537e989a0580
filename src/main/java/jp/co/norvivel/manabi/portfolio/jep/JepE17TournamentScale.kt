/*
 * Decodes the tournament-scale code through jepTournamentScale; info is not read, so only the code
 * decides the result.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE17TournamentScale : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return jepTournamentScale.get(value)
  }
}
