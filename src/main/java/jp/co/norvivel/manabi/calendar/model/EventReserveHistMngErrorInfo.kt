/*
 * Carries one error's code, field and message, each defaulting to an empty string.
 */
package jp.co.norvivel.manabi.calendar.model

/**
 * イベント予約履歴取得APIエラー情報.
 */
class EventReserveHistMngErrorInfo {
    var errorCode: String = ""      // エラーコード
    var errorField: String = ""     // エラー項目
    var errorMsg: String = ""       // エラーメッセージ
}
