package jp.co.norvivel.manabi.calendar.model

/**
 * エラー情報
 */
class UnivInfoExitResponseErrorInfo {
    /** エラーメッセージID */
    var errorMessageId = ""
    /** エラーメッセージ */
    var errorMessage = ""
    /** エラー詳細メッセージ */
    var errorDetailMessage = ""
}
