/*
 * Returns participation_form_text when v is その他; otherwise maps the event's participation_form
 * detail through jepParticipationForm and never looks up v.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDParticipationForm = { v: String, info: PfoJepEventInfo ->
    if (v == "その他")
        info.detail("participation_form_text")
    else
        jepParticipationForm.get(info.detail("participation_form"))
}
