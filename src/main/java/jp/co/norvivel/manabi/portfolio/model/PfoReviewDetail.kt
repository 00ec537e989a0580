/*
 * Holds a review's question-and-answer pairs, which are empty by default.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoReviewDetail {
    var qa: Array<PfoQa> = arrayOf()
}
