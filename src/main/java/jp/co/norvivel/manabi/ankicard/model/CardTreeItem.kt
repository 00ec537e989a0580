/*
 * Describes one card node. Its genreId and card.id are the keys BunyaChildHolder matches against
 * flashcard logs.
 */
package jp.co.norvivel.manabi.ankicard.model

class CardTreeItem {
    var kyoukaId: String = ""
    var kamokuId: String = ""
    var kamokuName: String = ""
    var genreId: String = ""
    var card: Card = Card()
    var delFlg: Boolean = false
}
