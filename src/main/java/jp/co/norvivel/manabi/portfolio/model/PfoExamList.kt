/*
 * Response carrying the inherited header plus an optional student record, null until set.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoExamList : PfoBaseResponse() {
    var stdt: PfoStdt? = null
}
