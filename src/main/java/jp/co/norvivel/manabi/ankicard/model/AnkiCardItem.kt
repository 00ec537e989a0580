/*
 * Pairs a card's attribute and question with the two button ids used to compare the correct and
 * chosen answers.
 */
package jp.co.norvivel.manabi.ankicard.model

class AnkiCardItem() { // アンキカード
    var attribute: AnkiCardaAttribute = AnkiCardaAttribute() // アンキカード属性
    var question: AnkiCardQuestion = AnkiCardQuestion() // 問題
    var correctRandomBtnId: Int = 0 // 正解のランダムボタンID
    var selectedRandomBtnId: Int = 0 // 選択したランダムボタンID
}
