/*
 * Describes a record template; questions stays null unless it is provided.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoRecordTemplate() {
    var title: String = ""
    var text: String = ""
    var type: String = ""
    var example: String = ""
    var tag: String = ""
    var id: String = ""
    var questions: List<PfoQa>? = null
}
