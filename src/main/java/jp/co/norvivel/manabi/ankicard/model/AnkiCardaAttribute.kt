/*
 * Holds an id, field and title, each an empty string by default.
 */
package jp.co.norvivel.manabi.ankicard.model

class AnkiCardaAttribute {
    var id: String = ""
    var field: String = ""
    var title: String = ""
}
