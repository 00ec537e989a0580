/*
 * Returns the free-text participation_form_text detail when value is "その他"; for any other value it
 * ignores value and decodes the record's participation_form detail via jepParticipationForm.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE18ParticipationForm : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    if (value == "その他") {
      return info.detail("participation_form_text")
    }
    return jepParticipationForm.get(info.detail("participation_form"))
  }
}
