/*
 * Lists the media article detail entries, each pairing a Japanese label with its detail key; none
 * of them uses a callback.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail

val JepDMediaFields = {
    JepDetail("媒体名", "medium_name")
    JepDetail("発行日", "date_of_issue")
    JepDetail("出版社等", "book_concern")
    JepDetail("記事内容の説明", "article_content_description")
    JepDetail("ふりかえり", "reflection")
}
