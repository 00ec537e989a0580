/*
 * Has the same field names as ApiAppAuthResponseResult but holds ApiSessionIdUpdateSessionItem
 * entries, with empty defaults for strings and the array.
 */
package jp.co.norvivel.manabi.home.model

/**
 * セッションID更新用レスポンスデータモデル
 */
class ApiSessionIdUpdateResponseResult {
    var result : String = ""
    var resultcode : String = ""
    var loginid : String = ""
    var userid : String = ""
    var session : Array<ApiSessionIdUpdateSessionItem> = arrayOf()
    var authid : String = ""
}
