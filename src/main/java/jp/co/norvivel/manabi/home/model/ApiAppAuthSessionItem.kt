/*
 * One session entry of the app authentication response, with three string fields that default to
 * empty.
 */
package jp.co.norvivel.manabi.home.model

/**
 * APIアプリ用認証用レスポンスセッションモデル
 */
class ApiAppAuthSessionItem {
    var secure : String = ""
    var name : String = ""
    var id : String = ""
}
