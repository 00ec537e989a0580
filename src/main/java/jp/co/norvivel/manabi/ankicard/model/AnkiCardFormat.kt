/*
 * Holds a question's type, its correct value and up to ten choice strings, each of them empty by
 * default.
 */
package jp.co.norvivel.manabi.ankicard.model

class AnkiCardFormat() {
    var type: String = ""
    var correct: String = ""
    var select01: String = ""
    var select02: String = ""
    var select03: String = ""
    var select04: String = ""
    var select05: String = ""
    var select06: String = ""
    var select07: String = ""
    var select08: String = ""
    var select09: String = ""
    var select10: String = ""
}
