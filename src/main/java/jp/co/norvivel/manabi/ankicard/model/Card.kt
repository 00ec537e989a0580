/*
 * Holds a card id, a title and an array of recommend strings.
 */
package jp.co.norvivel.manabi.ankicard.model

class Card {
    var id: String = ""
    var title: String = ""
    var recommend: Array<String> = arrayOf()
}
