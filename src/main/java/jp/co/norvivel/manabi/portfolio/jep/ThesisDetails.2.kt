package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * Thesis fields in call order. Only english_thesis goes through a lookup; the rest are plain
 * fields.
 */
object ThesisDetails : () -> Unit {
    operator override fun invoke() {
        JepDetail("開始日", "start_date")
        JepDetail("終了日", "end_date")
        JepDetail("テーマ", "theme")
        JepDetail("サブテーマ", "sub_theme")
        JepDetail("著者", "academic_thesis_author")
        JepDetail("内容・要旨", "content_main_idea")
        JepDetailCallback("英語論文の有無", "english_thesis", EnglishThesisLookup)
    }
}
