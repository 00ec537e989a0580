/*
 * Step five builds selectedStr as quoted, comma-joined fragments. The undecided flag is exclusive
 * and checked first, returning early so gakumon is ignored. Otherwise each gakumon value is quoted
 * and joined; an empty array leaves the step unfinished with an empty string.
 */
package jp.co.norvivel.manabi.monshin.model

class MonshinStepFive {
    var isFinished = false
    var gakumon = arrayOf<String>()
    var undecided: String? = null
    var selectedStr: String = "" // 選択値を連結させたやつ

    fun setUp()
    {
        isFinished = false
        selectedStr = ""

        // 未定は単独選択
        if (!undecided.isNullOrBlank()) {
            isFinished = true
            selectedStr = """
                "undecided"
            """
            return
        }

        // 学問
        if (gakumon.isNotEmpty()) {
            isFinished = true
            selectedStr = ""
            // The raw strings keep their newlines and indentation, so ["a", "b"] yields "a" then ,
            // "b" separated by whitespace, not a compact list.
            for (i in gakumon.indices) {
                selectedStr = if (i == 0) {
                    """
                        "${gakumon[i]}"
                    """

                } else {
                    selectedStr + """
                        , "${gakumon[i]}"
                    """
                }
            }
        }

    }
}
