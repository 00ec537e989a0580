package jp.co.norvivel.manabi.home.model

/**
 * 成績情報取得APIのヘッダー情報
 */

class StdtRirekiHeader {
    /**
     * エラー情報
     */
    var errorInfo: ErrorInfo? = null

    /**
     * 処理結果
     */
    var resultCode: Int = 0

    /**
     * リクエスト日時
     */
    var callDate : String = ""

    /**
     * レスポンス日時
     */
    var responseDate : String = ""
}
