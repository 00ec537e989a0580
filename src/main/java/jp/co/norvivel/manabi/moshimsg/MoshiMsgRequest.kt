/*
 * Base for requests that share one CookieHandler between two OkHttp clients, one that follows
 * redirects and one that does not; prepareCookie fills the handler before a call is sent.
 */
package jp.co.norvivel.manabi.moshimsg

import android.app.Activity

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie

import okhttp3.Cookie
import okhttp3.OkHttpClient

/**
 * もしモ 共通処理
 */
open class MoshiMsgRequest(
    callback: RequestCallback,
    act: Activity?,
) : BaseRequest(callback, act) {
    var cookieHandler =
        CookieHandler()

    var client =
        OkHttpClient.Builder().cookieJar(cookieHandler).build()

    var client2 =
        OkHttpClient.Builder().cookieJar(cookieHandler)
            .followRedirects(false).followSslRedirects(false).build()

    /**
     * CookieHandlerにcookieをセット
     */
    fun prepareCookie() {
        // Each name in cookieNames is added with the value WebCookie.getCookie returns for it,
        // scoped to that domain and path "/".
        cookieNames.forEach {
            cookieHandler.add(Cookie.Builder().domain("learning-portal.example").path("/")
                .name(it).value(WebCookie.getCookie(it)).build())
        }
    }
}
