/*
 * Decodes the team-or-individual code via jepTeamSole, the same table that JepE18TeamSole and
 * JepE2TeamSole use.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE17TeamSole : JepDetailCallbackContentCallback {
  override fun invoke(value: String,info: PfoJepEventInfo): String? {
    return jepTeamSole.get(value)
  }
}
