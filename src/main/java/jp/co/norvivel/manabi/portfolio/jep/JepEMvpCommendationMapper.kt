/*
 * Resolves the MVP-commendation row, switching between the free text and a table lookup on the
 * incoming key.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal val JepEMvpCommendationMapper = pfo@{ key: String, info: PfoJepEventInfo ->
    if (key == "その他") {
        info.detail("MVP_commendation_text")
    } else {
        // Looks up the MVP_commendation detail in jepMVPCommendation, not the incoming key.
        jepMVPCommendation[info.detail("MVP_commendation")]
    }
}
