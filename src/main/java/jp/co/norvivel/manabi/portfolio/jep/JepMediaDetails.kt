/*
 * Lists the detail rows for a media entry as plain pairs of Japanese heading and key, with no
 * callback rows.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail

internal val JepMediaDetails: JepDetailsAlgorithm = {
    JepDetail("媒体名", "medium_name")
    JepDetail("発行日", "date_of_issue")
    JepDetail("出版社等", "book_concern")
    JepDetail("記事内容の説明", "article_content_description")
    JepDetail("ふりかえり", "reflection")
}
