package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * Post name goes through JepD6PostName (free text for P714, else jepPostName); the others register directly.
 */
object JepD6: () -> Unit {
    override fun invoke() {
        JepDetailCallback("役職名", "post_name", JepD6PostName)

        JepDetail("部員数", "members_number", "人")
        JepDetail("役職就任年月日", "executive_assumption_date")
        JepDetail("役職退任年月日", "retire_date")
        JepDetail("職務の内容", "official_position_content")
        JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか", "do_what")
    }
}
