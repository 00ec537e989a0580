/*
 * Mutable response header: nullable error info, result code starting at 0, two date strings.
 */
package jp.co.norvivel.manabi.home.model

class ExamSearchHeader {
    var errorInfo: ErrorInfo? = null
    var resultCode: Int = 0
    var callDate: String = ""
    var responseDate: String = ""
}
