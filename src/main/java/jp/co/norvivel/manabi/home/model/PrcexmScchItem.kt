/*
 * Unlike ExamItem, year, gr and tms here start null rather than empty.
 */
package jp.co.norvivel.manabi.home.model

class PrcexmScchItem {
    var year: String? = null
    var gr: String? = null
    var tms: String? = null
    var moshiScchCodeAlert: String = ""
}
