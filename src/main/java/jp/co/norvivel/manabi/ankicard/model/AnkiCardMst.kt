/*
 * Holds the kyouka and kamoku item arrays, both empty by default.
 */
package jp.co.norvivel.manabi.ankicard.model

class AnkiCardMst() {
    var kyouka: Array<KyoukaItem> = arrayOf()
    var kamoku: Array<KamokuItem> = arrayOf()
}
