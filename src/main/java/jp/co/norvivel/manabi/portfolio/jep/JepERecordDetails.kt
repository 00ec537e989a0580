/*
 * Invoking this object calls JepDetail for the record fields in the order listed.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail

internal object JepERecordDetails : () -> Unit by pfo@{
    JepDetail("記録の内容", "record_content")
    JepDetail("記録の年月日", "record_date")
    JepDetail("ふりかえり", "reflection")
}
