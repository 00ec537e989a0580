/*
 * SNS account release request values, each an empty string until assigned.
 */
package jp.co.norvivel.manabi.home.model

/**
 * SNSアカウント解除リクエストパラメタモデル
 */
class ApiSnsAuthUnRegistRequestParams {
    var sessionid : String = ""
    var userid : String = ""
    var sns_onetimeid : String = ""
    var release_provider : String = ""
    var app_id : String = ""
}
