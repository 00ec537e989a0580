package jp.co.norvivel.manabi.home.model

/**
 * SNS認証用アカウント情報
 */

class SnsLoginInfo {

    /** アプリID */
    var appId = ""

    /** ログインID */
    var loginid = ""

    /** ユーザID */
    var userid = ""

    /** セッションID */
    var sessionId = ""

    /** 認証ID */
    var authid = ""

    /** ワンタイムID */
    var sns_onetimeid = ""

    /** プロバイダID */
    var sns_provider_id = ""

    /**
     * Like every other field here, this starts as an empty string, not null.
     */
    var sns_nonce = ""
}
