/*
 * SNS account authentication check request values, named in snake case, each an empty string until
 * set.
 */
package jp.co.norvivel.manabi.home.model

/**
 * SNSアカウント認証判定リクエストパラメタモデル
 */
class ApiSnsAuthConfirmRequestParams {
    var code : String = ""
    var nonce : String = ""
    var app_id : String = ""
    var create_session : String = ""
    var sns_provider_id : String = ""
}
