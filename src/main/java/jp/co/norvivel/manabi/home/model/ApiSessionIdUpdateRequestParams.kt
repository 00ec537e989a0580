/*
 * Session ID update request values, all strings that default to empty.
 */
package jp.co.norvivel.manabi.home.model

/**
 * セッションID更新用リクエストパラメタモデル
 */
class ApiSessionIdUpdateRequestParams {
    var appId : String = ""
    var sessionid : String = ""
    var authid : String = ""
}
