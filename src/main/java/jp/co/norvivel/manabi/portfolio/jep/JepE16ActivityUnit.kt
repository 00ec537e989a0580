/*
 * Converts a detail value to display text by looking it up in jepActivityUnit; the event info is
 * not used.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE16ActivityUnit : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return jepActivityUnit[value]
  }
}
