/*
 * In step one, university, vocational school and find-work are not exclusive. Each non-blank field
 * appends its quoted token in that fixed order, comma-separated, and any one of them finishes the
 * step. With univ and job set, selectedStr is "university" , "find-work", with raw-string
 * whitespace around each part.
 */
package jp.co.norvivel.manabi.monshin.model

class MonshinStepOne {
    var isFinished = false
    var univ: String? = null
    var senmon: String? = null
    var job: String? = null
    var selectedStr: String = ""

    fun setUp()
    {
        isFinished = false
        selectedStr = ""

        if (!univ.isNullOrBlank()) {
            isFinished = true
            selectedStr = """
                "university"
            """
        }
        if (!senmon.isNullOrBlank()) {
            isFinished = true
            // selectedStr is blank here only when univ was unset, so no leading comma is written
            // before the first token.
            if (selectedStr.isBlank()) {
                selectedStr += """
                    "vocational-school"
                """
            } else {
                selectedStr += """
                    , "vocational-school"
                """
            }

        }
        if (!job.isNullOrBlank()) {
            isFinished = true
            if (selectedStr.isBlank()) {
                selectedStr += """
                    "find-work"
                """
            } else {
                selectedStr += """
                    , "find-work"
                """
            }

        }
    }

}
