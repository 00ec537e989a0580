/*
 * Holds a genre's id, title and its array of cards.
 */
package jp.co.norvivel.manabi.ankicard.model

class Genre {
    var id: String = ""
    var title: String = ""
    var card: Array<Card> = emptyArray()
}
