/*
 * Lists the media publication detail fields, one JepDetail per label and data key, with no
 * computed values.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail

/**
 * 媒体掲載の詳細項目
 */
object MediaDetails:() -> Unit {
    override fun invoke() {
        JepDetail("媒体名", "medium_name")
        JepDetail("発行日", "date_of_issue")
        JepDetail("出版社等", "book_concern")
        JepDetail("記事内容の説明", "article_content_description")
        JepDetail("ふりかえり", "reflection")
    }
}
