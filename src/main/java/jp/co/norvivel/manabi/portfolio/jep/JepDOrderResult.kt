/*
 * Looks up the raw order or result value in jepOrderResult; the event info is unused.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDOrderResult = { v: String, _: PfoJepEventInfo ->
    jepOrderResult.get(v)
}
