/*
 * SNS account release response holding only result and resultcode, both empty by default.
 */
package jp.co.norvivel.manabi.home.model

/**
 * SNSアカウント解除リクエストレスポンスデータモデル
 */
class ApiSnsAuthUnRegistResponseResult {
    var result : String = ""
    var resultcode : String = ""

}
