/*
 * Sends error logs via TaskSendErrorLog; an unmapped LogId sends an empty title and description.
 */
package jp.co.norvivel.manabi

object AWSLog {
    fun error(id: LogId) {
        TaskSendErrorLog(
            errId[id] ?: "",
            errDesc[id] ?: ""
        ).execute()
    }

    fun error(title: String, desc: String) {
        TaskSendErrorLog(
            title,
            desc
        ).execute()
    }
}
