/*
 * Maps the kouristsu, siritsu and tandai flags to the quoted codes "1", "2" and "3" in
 * selectedStr, and sets isFinished when any flag is non-blank; a non-blank undecided replaces the
 * whole list.
 */
package jp.co.norvivel.manabi.monshin.model

class MonshinStepTwo {
    var isFinished = false
    var kouristsu : String? = null
    var siritsu : String? = null
    var tandai : String? = null
    var undecided : String? = null
    var selectedStr = ""

    fun setUp() {
        isFinished = false
        selectedStr = ""
        if(!kouristsu.isNullOrBlank()){
            isFinished = true
            selectedStr = """
                "1"
            """
        }
        if(!siritsu.isNullOrBlank()){
            isFinished = true
            // A blank selectedStr means no earlier code was added, so this code gets no leading
            // comma; with kouristsu and tandai set, the result is "1" followed by , "3".
            if(selectedStr.isBlank()){
                selectedStr = """
                    "2"
                """
            }else{
                selectedStr += """
                    , "2"
                """
            }
        }
        if(!tandai.isNullOrBlank()){
            isFinished = true
            if(selectedStr.isBlank()){
                selectedStr = """
                    "3"
                """
            }else{
                selectedStr += """
                    , "3"
                """
            }
        }
        if(!undecided.isNullOrBlank()){
            isFinished = true
            selectedStr = """
                "undecided"
            """
        }
    }


}
