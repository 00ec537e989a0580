package jp.co.norvivel.manabi.calendar.model

/**
 * 大学情報有無
 */
class UnivExistInfo {
    /** 大学情報 */
    var univInfo = arrayOf<UnivInfoItem>()
}
