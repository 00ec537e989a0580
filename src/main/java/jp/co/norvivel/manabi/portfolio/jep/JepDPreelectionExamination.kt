/*
 * Looks up the raw preliminary or examination value in jepPreelectionExamination; the event info
 * is unused.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDPreelectionExamination = { v: String, _: PfoJepEventInfo ->
    jepPreelectionExamination.get(v)
}
