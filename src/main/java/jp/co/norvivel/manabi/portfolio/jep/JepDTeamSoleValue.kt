/*
 * Does the same as JepDTeamSole: looks up v in jepTeamSole and ignores the event info.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDTeamSoleValue = { v: String, _: PfoJepEventInfo ->
    jepTeamSole.get(v)
}
