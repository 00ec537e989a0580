/*
 * Plain holder for a student's sex and exam entries.
 */
package jp.co.norvivel.manabi.home.model

/**
 * 生徒情報取得APIの生徒情報データ
 */

class StdtInfo {
    var sex: String = ""

    /**
     * Defaults to an empty array rather than null.
     */
    var exmntExam: Array<ExmntExamItem> = arrayOf()
}
