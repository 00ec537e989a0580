/*
 * Pairs one header with an ExamItem array, both preset, not null.
 */
package jp.co.norvivel.manabi.home.model

class ExamSearchInfo {
    var header = ExamSearchHeader()
    var exam = emptyArray<ExamItem>()
}
