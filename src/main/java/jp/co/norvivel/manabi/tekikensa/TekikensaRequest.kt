/*
 * Base for this feature's requests: each instance gets its own cookie handler wired into its
 * OkHttp client, and prepare() copies the named cookies into that handler so they go out with the
 * next call.
 */
package jp.co.norvivel.manabi.tekikensa

import android.app.Activity

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie

import okhttp3.Cookie
import okhttp3.OkHttpClient

open class TekikensaRequest(callback: RequestCallback, activity: Activity?) :
    BaseRequest(callback, activity) {

    var cookieHandler: CookieHandler = CookieHandler()
        // cookie 管理
    var client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieHandler)
        .build()

    fun prepare() {
        // Each name in cookieNames becomes a cookie on path "/" whose value is read through
        // WebCookie.getCookie.
        for (name in cookieNames) {
            val cookie = Cookie.Builder().domain("service.example")
                .path("/")
                .name(name)
                .value(WebCookie.getCookie(name))
                .build()
            cookieHandler.add(cookie)
        }
    }
}
