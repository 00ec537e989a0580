/*
 * SNS authentication check response with the app authentication response fields plus
 * sns_onetimeid, and empty defaults throughout.
 */
package jp.co.norvivel.manabi.home.model

/**
 * SNSアカウント認証判定リクエストレスポンスデータモデル
 */
class ApiSnsAuthConfirmResponseResult {
    var result : String = ""
    var resultcode : String = ""
    var loginid : String = ""
    var userid : String = ""
    var session : Array<ApiSnsAuthConfirmSessionItem> = arrayOf()
    var authid : String = ""
    var sns_onetimeid : String = ""
}
