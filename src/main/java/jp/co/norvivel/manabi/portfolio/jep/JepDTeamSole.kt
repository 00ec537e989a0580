/*
 * Looks up the raw team or individual value in jepTeamSole; the event info is ignored.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDTeamSole = { v: String, _: PfoJepEventInfo ->
    jepTeamSole.get(v)
}
