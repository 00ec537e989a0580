package jp.co.norvivel.manabi.calendar.model

/**
 * ヘッダ
 */
class UnivInfoExitResponseHeader {
    /** エラー情報 */
    var errorInfo: UnivInfoExitResponseErrorInfo? = null
    /** 要求日時 */
    var callDate = ""
    /** 応答日時 */
    var responseDate = ""
    /** APIID */
    var apiId = ""
    /** 連携システムID */
    var systemId = ""
    /** 応答ステータス */
    var resultCode = ""
}
