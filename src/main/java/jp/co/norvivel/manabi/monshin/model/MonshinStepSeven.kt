/*
 * In step seven, general and recommendation may be combined, joined in that order with a comma. A
 * non-blank undecided replaces both with "undecided". Any one set field finishes the step; with
 * none set it stays unfinished and the string stays empty.
 */
package jp.co.norvivel.manabi.monshin.model

class MonshinStepSeven {
    var isFinished = false
    var ittpan: String? = null
    var sougou: String? = null
    var undecided: String? = null
    var selectedStr: String = "" // 選択値を連結させたやつ

    fun setUp()
    {
        isFinished = false
        selectedStr = ""

        if (!ittpan.isNullOrBlank()) {
            isFinished = true
            selectedStr = """
                "general"
            """
        }
        if (!sougou.isNullOrBlank()) {
            isFinished = true
            if (selectedStr.isBlank()) {
                selectedStr += """
                    "recommendation"
                """
            } else {
                selectedStr += """
                    , "recommendation"
                """
            }
        }

        // 未定は単独選択
        if (!undecided.isNullOrBlank()) {
            isFinished = true
            selectedStr = """
                "undecided"
            """
        }

    }

}
