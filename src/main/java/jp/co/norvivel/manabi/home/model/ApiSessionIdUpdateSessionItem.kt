/*
 * One session entry of the session ID update response, where every field defaults to an empty
 * string.
 */
package jp.co.norvivel.manabi.home.model

/**
 * セッションID更新用セッションモデル
 */
class ApiSessionIdUpdateSessionItem {
    var secure : String = ""
    var name : String = ""
    var id : String = ""
}
