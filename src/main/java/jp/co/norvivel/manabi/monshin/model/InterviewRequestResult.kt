/*
 * Result of an interview fetch: interviewed flag, context, answer list and last update date, all
 * non-null by default.
 */
package jp.co.norvivel.manabi.monshin.model

class InterviewRequestResult {
    var interviewed = false
    var context: InterviewContext = InterviewContext()
    var data: Array<InterviewData> = arrayOf()
    var lastUpdateDate = ""
}
