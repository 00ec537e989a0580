/*
 * Builds two OkHttp clients that share one CookieHandler jar, so cookies set by a response to
 * either client are sent by both. `client` follows redirects and `client2` does not. Call
 * prepareCookie before sending requests so the WebCookie values for each name in cookieNames are
 * already in the jar.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie

import okhttp3.Cookie
import okhttp3.OkHttpClient

open class HomeRequest(callback: RequestCallback, activity: Activity?) : BaseRequest(callback, activity) {
    
    /**
     * Must stay declared above both init blocks, which read it when they build their clients.
     */
    var cookieHandler = CookieHandler()
    var client : OkHttpClient

    init
    {
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.cookieJar(cookieHandler)
        client = clientBuilder.build()
    }
    
    var client2 : OkHttpClient

    init
    {
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.cookieJar(cookieHandler)
        // Redirect responses (3xx) come back to the caller unfollowed, so their headers and
        // cookies can be inspected.
        clientBuilder.followRedirects(false)
        clientBuilder.followSslRedirects(false)
        client2 = clientBuilder.build()
    }

    /**
     * Copies each WebCookie value into the shared jar for norvivel.ne.jp at path "/", so both
     * clients send it.
     */
    fun prepareCookie() {
        for (name in cookieNames) {
            val cookieA = Cookie.Builder()
                .domain("norvivel.ne.jp")
                .path("/")
                .name(name)
                .value(WebCookie.getCookie(name))
                .build()
            cookieHandler.add(cookieA)
        }

    }
}
