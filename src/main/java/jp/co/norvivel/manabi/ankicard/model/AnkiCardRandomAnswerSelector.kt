/*
 * Links a choice's text and selector id to a separate random selector id.
 */
package jp.co.norvivel.manabi.ankicard.model

class AnkiCardRandomAnswerSelector() {
    var randomSelectorId: Int = 0
    var selectorId: Int = 0
    var selectorText: String = ""
}
