/*
 * When the value is その他 it returns the step_order_text detail; otherwise it maps the
 * technical_rank detail, not the value, through jepTechnicalRank.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepD4TechnicalRank: (String, PfoJepEventInfo) -> String? {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return if (value == "その他") {
            info.detail("step_order_text")
        } else {
            jepTechnicalRank[info.detail("technical_rank")]
        }
    }
}
