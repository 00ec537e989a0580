/*
 * Holds review data: an evaluation string, strength answers and optional question-and-answer
 * detail.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoReviewRecord {
    var evaluation: String = ""
    var strength : Array<PfoStrengthAnswerList> = arrayOf()
    var detail: PfoReviewDetail? = null
}
