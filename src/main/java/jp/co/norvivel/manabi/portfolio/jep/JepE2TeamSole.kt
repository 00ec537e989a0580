/*
 * Decodes the team-or-individual code through the shared jepTeamSole table and ignores info.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE2TeamSole : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return jepTeamSole.get(value)
  }
}
