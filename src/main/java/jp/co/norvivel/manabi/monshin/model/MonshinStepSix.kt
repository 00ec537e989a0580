/*
 * Builds selectedStr as a quoted, comma-separated list of the qualification answers and sets
 * isFinished when any answer exists; setUp must run after the fields are set.
 */
package jp.co.norvivel.manabi.monshin.model

class MonshinStepSix {
    var isFinished = false
    var shikaku : Array<String> = arrayOf()
    var noshikaku : String? = null
    var undecided : String? = null
    var selectedStr = ""

    fun setUp() {
        isFinished = false
        selectedStr = ""
        if(shikaku.isNotEmpty()){
            isFinished = true
            shikaku.forEachIndexed{ index : Int, s : String ->
                if(index == 0){
                    selectedStr = """
                        "$s"
                    """
                }else{
                    selectedStr += """
                        , "$s"
                    """
                }
            }
        }
        // Runs after the list, so a non-blank noshikaku replaces it with "unfiltered"; undecided
        // below overrides both.
        if(!noshikaku.isNullOrBlank()){
            isFinished = true
            selectedStr = """
                "unfiltered"
            """
        }
        if(!undecided.isNullOrBlank()){
            isFinished = true
            selectedStr = """
                "undecided"
            """
        }
    }
}
