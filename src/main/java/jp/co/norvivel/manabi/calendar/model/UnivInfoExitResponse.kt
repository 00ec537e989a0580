package jp.co.norvivel.manabi.calendar.model

/**
 *  大学情報有無情報検索
 */
class UnivInfoExitResponse {
    /** ヘッダー */
    var header = UnivInfoExitResponseHeader()
    /** データ */
    var data = UnivExistInfo()

}
