package jp.co.norvivel.manabi.home.model

/**
 * One program task entry. Fields hold 0, empty strings and false until assigned, so an unset entry
 * reads as not editable and not finished.
 */
class ProgramsTaskItem {
/*
    {
        "order":1,
        "name":　"中学",
        "id":　"0001",
        "editable" : true,
        "finished": false
    }
*/

    var order: Int = 0
    /**
     * order is numeric, while id is a zero-padded string like "0001" in the sample; keep id as
     * text so the leading zeros survive.
     */
    var name: String = ""
    var id: String = ""
    var editable: Boolean = false
    var finished: Boolean = false
}
