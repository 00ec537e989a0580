/*
 * Invoking this object runs the delegated lambda, which calls JepDetail once for each activity
 * field, from top to bottom, pairing a Japanese label with a key.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail

internal object JepEActivityDetails : () -> Unit by pfo@{
    JepDetail("活動タイトル", "activity_title")
    JepDetail("活動の目的", "activity_purpose")
    JepDetail("内容・要旨", "content_main_idea")
    JepDetail("開始年月日", "starting_date")
    JepDetail("終了年月日", "end_date")
    JepDetail("ふりかえり", "reflection")
}
