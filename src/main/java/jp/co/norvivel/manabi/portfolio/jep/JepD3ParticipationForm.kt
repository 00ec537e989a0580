/*
 * For the value その他 it returns the participation_form_text detail; any other value is ignored, and
 * the stored participation_form code is looked up in jepParticipationForm.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD3ParticipationForm: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return if (value == "その他") {
            info.detail("participation_form_text")
        } else {
            jepParticipationForm[info.detail("participation_form")]
        }
    }
}
