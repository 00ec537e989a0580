/*
 * Step eight maps status codes "1" to "5" to a quoted token padded with spaces. The step is
 * finished whenever status is non-blank, even for an unknown code whose token stays empty.
 */
package jp.co.norvivel.manabi.monshin.model

class MonshinStepEight {
    var isFinished = false
    var status: String = ""
    var selectedStr: String = "" // status に対応する選択値

    fun setUp()
    {
        isFinished = status.isNotBlank()
        selectedStr = when (status) {
            "1" -> " \"absolutely\" "
            "2" -> " \"almost\" "
            "3" -> " \"somehow\" "
            "4" -> " \"from-now-on\" "
            "5" -> " \"not-at-all\" "
            else -> ""
        }
    }
}
