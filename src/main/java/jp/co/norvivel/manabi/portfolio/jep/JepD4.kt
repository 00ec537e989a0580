/*
 * Invoking it calls JepDetailCallback for the rank first and then JepDetail for three fields; its
 * JepD4TechnicalRank callback reads the rank details from the info.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object JepD4 : () -> Unit {
    override fun invoke() {
        JepDetailCallback("段級位", "__technical_rank", JepD4TechnicalRank)
        JepDetail("認証団体(流派等)", "certification_body")
        JepDetail("認証日", "certification_date")
        JepDetail("ふりかえり", "reflection")
    }
}
