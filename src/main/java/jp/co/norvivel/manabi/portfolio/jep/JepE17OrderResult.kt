/*
 * Turns a stored rank code into its text by looking it up in jepOrderResult; the info argument is
 * not used.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE17OrderResult : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return jepOrderResult.get(value)
  }
}
