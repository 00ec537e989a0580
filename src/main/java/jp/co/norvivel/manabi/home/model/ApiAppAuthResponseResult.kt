/*
 * Mutable holder for an app authentication response, where strings default to empty and the
 * session list to an empty array.
 */
package jp.co.norvivel.manabi.home.model

/**
 * APIアプリ用認証用レスポンスデータモデル
 */
class ApiAppAuthResponseResult {
    var result : String = ""
    var resultcode : String = ""
    var loginid : String = ""
    var userid : String = ""
    var session : Array<ApiAppAuthSessionItem> = arrayOf()
    var authid : String = ""
}
