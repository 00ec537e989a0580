/*
 * Holds the four string keys that PostRdCtlRequest carries in its exam array.
 */
package jp.co.norvivel.manabi.home.model

class ExmntExamItem {
    var schCd: String = ""
    var year: String = ""
    var gr: String = ""
    var tms: String = ""
}
