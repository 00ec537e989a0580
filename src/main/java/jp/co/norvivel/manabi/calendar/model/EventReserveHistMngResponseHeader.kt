/*
 * Holds the response's timestamps, result code and overflow flag, each defaulting to an empty
 * string.
 */
package jp.co.norvivel.manabi.calendar.model

/**
 * イベント予約履歴取得APIレスポンスのヘッダ.
 */
class EventReserveHistMngResponseHeader {
    var callDate = ""                           //  リクエスト日時
    var responseDate = ""                    //  レスポンス日時
    var resultCode = ""                        //  処理結果コード
    var lastModified = ""                    //  最終更新日時
    var maxOverFlg = ""                        //  最大件数超過フラグ
    /**
     * Null by default, so callers must check it before reading.
     */
    var errorInfo: EventReserveHistMngErrorInfo? = null   // エラー情報
}
