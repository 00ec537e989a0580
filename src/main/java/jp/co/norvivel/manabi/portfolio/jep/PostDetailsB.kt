/*
 * Lists the same post detail fields as PostDetailsA; only the free-text trigger code differs, P698
 * instead of P694.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * 役職の詳細項目（P698 のときは自由記述の役職名を表示）
 */
object PostDetailsB: () -> Unit {
    override fun invoke() {
        // Any code other than P698 is turned into a name through jepPostName, keyed by post_name
        // read through info.
        JepDetailCallback("役職名", "post_name") { value, info ->
            if (value == "P698")
                info.detail("post_name_text")
            else
                jepPostName[info.detail("post_name")]
        }
        JepDetail("部員数", "members_number", "人")
        JepDetail("役職就任年月日", "executive_assumption_date")
        JepDetail("役職退任年月日", "retire_date")
        JepDetail("職務の内容", "official_position_content")
        JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか", "do_what")
    }
}
