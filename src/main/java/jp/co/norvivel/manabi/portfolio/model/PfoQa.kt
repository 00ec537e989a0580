/*
 * Holds one numbered question and its answer text.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoQa {
    var no: Int = 0
    var ques: String = ""
    var ans: String = ""
}
