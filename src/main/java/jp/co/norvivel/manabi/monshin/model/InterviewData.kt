/*
 * Holds one answer category with its selected values; both start empty, never null.
 */
package jp.co.norvivel.manabi.monshin.model

class InterviewData {
    var category = ""
    var answer = arrayOf<String>()
}
