/*
 * Holds one exam's identifier and name, both defaulting to empty strings.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoExam {
    var examId = ""
    var examName = ""
}
