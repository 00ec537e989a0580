/*
 * Turns the commendation value into text: for その他 it returns the free-text detail, otherwise it
 * looks up the stored MVP_commendation code in jepMVPCommendation.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD27MvpCommendation : (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return if (value == "その他") {
            info.detail("MVP_commendation_text")
        } else {
            jepMVPCommendation[info.detail("MVP_commendation")]
        }
    }
}
