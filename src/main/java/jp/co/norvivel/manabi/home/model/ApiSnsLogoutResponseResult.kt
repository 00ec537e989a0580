/*
 * SNS logout response holding only result and resultcode, both empty by default.
 */
package jp.co.norvivel.manabi.home.model

/**
 * SNSログアウトリクエストレスポンスデータモデル
 */
class ApiSnsLogoutResponseResult {
    var result : String = ""
    var resultcode : String = ""
}
