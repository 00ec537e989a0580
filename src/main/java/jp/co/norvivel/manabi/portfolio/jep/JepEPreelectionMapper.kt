/*
 * Returns the jepPreelectionExamination entry for the given key and ignores the event info.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal val JepEPreelectionMapper = pfo@{ key: String, _: PfoJepEventInfo -> jepPreelectionExamination[key] }
