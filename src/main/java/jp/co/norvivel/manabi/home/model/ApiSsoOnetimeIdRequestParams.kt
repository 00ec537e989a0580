/*
 * One-time ID request values, all empty strings until set.
 */
package jp.co.norvivel.manabi.home.model

/**
 * ワンタイムID用リクエストパラメタモデル
 */
class ApiSsoOnetimeIdRequestParams {
    var appId : String = ""
    var sessionid : String = ""
    var authid : String = ""
}
