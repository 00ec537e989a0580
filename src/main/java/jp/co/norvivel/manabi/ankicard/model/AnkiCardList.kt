/*
 * Holds a list id, a title and its string entries, all empty by default.
 */
package jp.co.norvivel.manabi.ankicard.model

class AnkiCardList() {
    var list_id: String = ""
    var list_title: String = ""
    var list: Array<String> = arrayOf()
}
