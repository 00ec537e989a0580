/*
 * Holds a kyouka's id, title, kamoku strings and grade numbers.
 */
package jp.co.norvivel.manabi.ankicard.model

class KyoukaItem {
    var id: String = ""
    var title: String = ""
    var kamoku: Array<String> = emptyArray()
    var grade: Array<Int> = emptyArray()
}
