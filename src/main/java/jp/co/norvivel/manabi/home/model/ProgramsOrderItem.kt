/*
 * Mutable holder for one program order, with no logic of its own.
 */
package jp.co.norvivel.manabi.home.model

class ProgramsOrderItem {
    var grade: String = ""
    var startDate: String = ""
    var endDate: String = ""
    var completedTaskId: String = ""
    var examId: String = ""
    var examName: String = ""
    /**
     * completedTaskId is a plain string, and nothing here checks it against these ProgramsTaskItem
     * entries.
     */
    var tasks: Array<ProgramsTaskItem> = emptyArray()
    var pe: String = ""
    var stpType: String = ""
    var stpExamKey: String = ""
    var examIdHistories: Array<String> = emptyArray()
}
