/*
 * Looks up the raw activity category value in jepActivityCategory; the event info is ignored.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDActivityCategory = { v: String, _: PfoJepEventInfo ->
    jepActivityCategory.get(v)
}
