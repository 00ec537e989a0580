/*
 * Lists the post detail fields as JepDetail pairs; only the post name is computed, by a callback.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * 役職の詳細項目（P694 のときは自由記述の役職名を表示）
 */
object PostDetailsA: () -> Unit {
    override fun invoke() {
        // Any code other than P694 is turned into a name through jepPostName, keyed by post_name
        // read through info rather than by value.
        JepDetailCallback("役職名", "post_name") { value, info ->
            if (value == "P694")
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
