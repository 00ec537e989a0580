/*
 * Holds a kamoku's id, name, title and its array of genres.
 */
package jp.co.norvivel.manabi.ankicard.model

class KamokuItem {
    var id: String = ""
    var name: String = ""
    var title: String = ""
    var genre: Array<Genre> = emptyArray()
}
