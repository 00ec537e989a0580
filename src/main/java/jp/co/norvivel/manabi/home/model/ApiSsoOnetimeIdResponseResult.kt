/*
 * One-time ID response made of the result, the result code and the one-time ID, each empty by
 * default.
 */
package jp.co.norvivel.manabi.home.model

/**
 * ワンタイムID用レスポンスデータモデル
 */
class ApiSsoOnetimeIdResponseResult {
    var result : String = ""
    var resultcode : String = ""
    var onetimeid : String = ""
}
