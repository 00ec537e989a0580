/*
 * Carries page state. expandListGroupPos stays null until a group position is assigned.
 */
package jp.co.norvivel.manabi.ankicard.model

class AnkiCardPageInfo() {
    var kai: String = ""
    var bunya: String = ""
    var cardId: String = ""
    var genreCd: String = ""
    var kamokuName: String = ""
    var favorateFlg: Boolean = false
    var expandListGroupPos: Int? = null
}
