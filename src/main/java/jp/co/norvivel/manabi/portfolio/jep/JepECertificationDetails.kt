/*
 * Invoking this object makes four detail calls in order. Only the rank row uses JepDetailCallback,
 * which routes it through JepETechnicalRankMapper.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

internal object JepECertificationDetails : () -> Unit by pfo@{
    JepDetailCallback("段級位", "__technical_rank", JepETechnicalRankMapper)
    JepDetail("認証団体(流派等)", "certification_body")
    JepDetail("認証日", "certification_date")
    JepDetail("ふりかえり", "reflection")
}
