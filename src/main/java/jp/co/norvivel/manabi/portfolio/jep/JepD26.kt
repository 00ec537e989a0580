/*
 * Invoking it calls JepDetail for five fields in a fixed order, each pairing a Japanese label with
 * a key.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail

object JepD26 : () -> Unit {
    override fun invoke() {
        JepDetail("媒体名", "medium_name")
        JepDetail("発行日", "date_of_issue")
        JepDetail("出版社等", "book_concern")
        JepDetail("記事内容の説明", "article_content_description")
        JepDetail("ふりかえり", "reflection")
    }
}
