/*
 * Builds selectedStr as a quoted, comma-separated list of chosen areas, or as a single all-area or
 * undecided value, and sets isFinished when any choice exists.
 */
package jp.co.norvivel.manabi.monshin.model

class MonshinStepThree {
    var isFinished = false
    var area : Array<String> = arrayOf()
    var allArea : String? = null
    var undecided : String? = null
    var selectedStr = ""

    fun setUp() {
        isFinished = false
        selectedStr = ""
        if(area.isNotEmpty()){
            isFinished = true
            selectedStr = ""
            area.forEachIndexed{ index : Int, s : String ->
                val x = if(s.length == 1) "0$s" else s
                if(index == 0){
                    selectedStr = """
                        "$x"
                    """
                }else{
                    selectedStr += """
                        , "$x"
                    """
                }
            }
        }
        if(!allArea.isNullOrBlank()){
            isFinished = true
            // Choosing all areas also clears area, so a later setUp no longer lists them.
            area = arrayOf()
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
