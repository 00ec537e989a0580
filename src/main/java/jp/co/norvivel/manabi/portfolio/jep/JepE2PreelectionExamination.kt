/*
 * Decodes the preliminary-or-screening code for its layout through jepPreelectionExamination; info
 * is not consulted.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE2PreelectionExamination : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return jepPreelectionExamination.get(value)
  }
}
