/*
 * Holds a received open-campus entry. setup fills the transient display fields: a slashed date and
 * an evaluation number capped at 5.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoOpenCampu {
    // 受信
    var ymd: String = ""
    var campus: String = ""
    var name: String = ""
    var ugCode: String = ""
    var evaluation: String = ""

    // 使用
    @Transient
    var ymdFormat: String = ""
    @Transient
    var evaluationInt: Int = 0

    fun setup() {
        if (ymd.length > 0) {
            ymdFormat = pfoFormatTime(ymd)
        }
        if (evaluation.length > 0) {
            // toInt throws on non-numeric text; "7" becomes 7 here and is then capped to 5.
            evaluationInt = evaluation.toInt()
        }
        // Only an upper cap is applied, so a negative value passes through, and an empty
        // evaluation leaves 0.
        evaluationInt = minOf(evaluationInt, 5)
    }
}
