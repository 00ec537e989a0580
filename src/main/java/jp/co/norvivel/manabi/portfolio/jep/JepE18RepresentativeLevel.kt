/*
 * Decodes a representative-level code into its text via jepRepresentativeLevel; the info argument
 * plays no part in the result.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE18RepresentativeLevel : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return jepRepresentativeLevel.get(value)
  }
}
