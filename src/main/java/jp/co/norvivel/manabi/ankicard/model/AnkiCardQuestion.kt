/*
 * Groups a question statement, its answer format and its explanation text.
 */
package jp.co.norvivel.manabi.ankicard.model

class AnkiCardQuestion() {
    var statement: String = ""
    var format: AnkiCardFormat = AnkiCardFormat()
    var explanation: String = ""
}
