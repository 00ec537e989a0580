/*
 * Response header whose resultCode stays -1 until a value is set.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoRecordResponseHeader() {
    var resultCode: Int = -1
    var responseDate: String = ""
    var callDate: String = ""
}
