/*
 * Returns the jepActivityUnit entry for the given key and ignores the event info.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal val JepEActivityUnitMapper = pfo@{ key: String, _: PfoJepEventInfo -> jepActivityUnit[key] }
