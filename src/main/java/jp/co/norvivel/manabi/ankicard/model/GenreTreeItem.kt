/*
 * Ties one Genre to a kyouka id and a kamoku name and id.
 */
package jp.co.norvivel.manabi.ankicard.model

class GenreTreeItem {
    var kyoukaId = ""
    var kamokuName = ""
    var kamokuId = ""
    var genre = Genre()
}
