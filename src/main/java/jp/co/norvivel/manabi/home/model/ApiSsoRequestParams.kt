/*
 * SSO request values, the app ID and the one-time ID, both empty until set.
 */
package jp.co.norvivel.manabi.home.model

/**
 * SSOリクエストパラメタモデル
 */
class ApiSsoRequestParams {
    var app_id : String = ""
    var onetimeid : String = ""
}
