/*
 * Returns the sponsor value as given, but an exactly empty value is replaced by the record's
 * __sponsor_name detail.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE2SponsorName : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return if (value == "") {
      info.detail("__sponsor_name")
    } else {
      value
    }
  }
}
