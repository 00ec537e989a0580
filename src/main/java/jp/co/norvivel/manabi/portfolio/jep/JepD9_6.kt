/*
 * Returns the MVP_commendation_text detail when value is その他; otherwise it looks up the
 * MVP_commendation detail in jepMVPCommendation.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD9_6: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return if(value == "その他") {
            info.detail("MVP_commendation_text")
        } else {
            jepMVPCommendation[info.detail("MVP_commendation")]
        }
    }
}
