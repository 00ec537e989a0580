/*
 * Calls JepDetail for each post field by label and key, in the order written. The member count
 * adds 人, the counter for people, as a third argument. The post name goes through PostNameLookup.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object PostDetails : () -> Unit {
    operator override fun invoke() {
        JepDetailCallback("役職名", "post_name", PostNameLookup)
        JepDetail("部員数", "members_number", "人")
        JepDetail("役職就任年月日", "executive_assumption_date")
        JepDetail("役職退任年月日", "retire_date")
        JepDetail("職務の内容", "official_position_content")
        JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか", "do_what")
    }
}
