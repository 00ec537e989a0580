/*
 * Mutable holder for app authentication request values, each defaulting to an empty string instead
 * of null.
 */
package jp.co.norvivel.manabi.home.model

/**
 * APIアプリ用認証用リクエストパラメタモデル
 */
class ApiAppAuthParams {
    var userName : String = ""
    var userPassword : String = ""
    var appId : String = ""
    var serviceCode : String = ""
    var createSession : String = ""
}
