/*
 * One session entry of the SNS authentication check response, with all three strings empty by
 * default.
 */
package jp.co.norvivel.manabi.home.model

/**
 * SNSアカウント認証判定リクエストレスポンスセッションデータモデル
 */
class ApiSnsAuthConfirmSessionItem {
    var secure : String = ""
    var name : String = ""
    var id : String = ""
}
