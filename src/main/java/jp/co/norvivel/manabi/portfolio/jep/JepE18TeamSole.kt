/*
 * Performs the same lookup as JepE17TeamSole: the team-or-individual code is read from
 * jepTeamSole, and info is ignored.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE18TeamSole : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return jepTeamSole.get(value)
  }
}
