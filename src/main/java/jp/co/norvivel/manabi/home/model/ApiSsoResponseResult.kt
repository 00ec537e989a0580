/*
 * SSO response holder where session is a single string rather than an array of session items.
 */
package jp.co.norvivel.manabi.home.model

/**
 * SSOレスポンスデータモデル
 */
class ApiSsoResponseResult {
    var result : String = ""
    var resultcode : String = ""
    var userid : String = ""
    var authid : String = ""
    var session : String = ""
}
