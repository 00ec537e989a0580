/*
 * Carries a single error message string, empty by default.
 */
package jp.co.norvivel.manabi.home.model

/**
 * APIアプリ用認証用レスポンスエラー情報モデル
 */
class ErrorInfo  {
    var errorMsg : String = ""
}
