/*
 * Returns the jepOrderResult entry for the given key and ignores the event info.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal val JepEOrderResultMapper = pfo@{ key: String, _: PfoJepEventInfo -> jepOrderResult[key] }
