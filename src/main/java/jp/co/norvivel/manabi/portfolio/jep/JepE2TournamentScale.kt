/*
 * Maps the tournament-scale code to its text with jepTournamentScale; the result depends only on
 * value.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE2TournamentScale : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return jepTournamentScale.get(value)
  }
}
