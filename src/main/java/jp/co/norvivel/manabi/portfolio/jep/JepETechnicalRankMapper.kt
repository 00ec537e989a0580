/*
 * Resolves the rank. For the key その他 it returns the step_order_text detail.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

// 段級位
internal val JepETechnicalRankMapper = pfo@{ key: String, info: PfoJepEventInfo ->
    if (key == "その他") {
        info.detail("step_order_text")
    } else {
        // Otherwise it looks up the technical_rank detail, not the key, in jepTechnicalRank.
        jepTechnicalRank[info.detail("technical_rank")]
    }
}
