/*
 * Lists the thesis detail fields; only the English-thesis flag is mapped, through a callback.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * 論文（研究論文）
 */
object ThesisDetails: () -> Unit  {
    override fun invoke() {
        JepDetail("開始日", "start_date")
        JepDetail("終了日", "end_date")
        JepDetail("テーマ", "theme")
        JepDetail("サブテーマ", "sub_theme")
        JepDetail("著者", "academic_thesis_author")
        JepDetail("内容・要旨", "content_main_idea")
        // The stored value is used directly as the jepEnglishThesis key, and info is ignored.
        JepDetailCallback("英語論文の有無", "english_thesis") { value, _ -> jepEnglishThesis[value] }
    }
}
