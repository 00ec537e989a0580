/*
 * Looks up the raw representative level value in jepRepresentativeLevel; the event info is unused.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDRepresentativeLevel = { v: String, _: PfoJepEventInfo ->
    jepRepresentativeLevel.get(v)
}
