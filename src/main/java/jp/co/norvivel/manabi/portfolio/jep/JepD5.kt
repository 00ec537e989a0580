/*
 * Invoking it calls JepDetail for the record content, the record date and the reflection, in that
 * order.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail

object JepD5 : () -> Unit {
    override fun invoke() {
        JepDetail("記録の内容", "record_content")
        JepDetail("記録の年月日", "record_date")
        JepDetail("ふりかえり", "reflection")
    }
}
