package jp.co.norvivel.manabi.calendar.model

/**
 * 大学リスト
 */
class UnivListItem {
    /** 対象日 */
    var targetDate = ""
    /** 大学名リスト */
    var univNameList = arrayOf<String>()
}
