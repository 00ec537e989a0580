/*
 * Invoking this object declares the position fields in the order listed. Only the post name goes
 * through a mapper, JepEPostNameMapper. The member count passes 人 as a third argument.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

internal object JepEPositionDetails : () -> Unit by pfo@{
    JepDetailCallback("役職名", "post_name", JepEPostNameMapper)
    JepDetail("部員数", "members_number", "人")
    JepDetail("役職就任年月日", "executive_assumption_date")
    JepDetail("役職退任年月日", "retire_date")
    JepDetail("職務の内容", "official_position_content")
    JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか", "do_what")
}
