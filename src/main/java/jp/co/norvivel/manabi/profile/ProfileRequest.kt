/*
 * Base for profile API requests. It gives each request its own OkHttp client whose cookie jar is a
 * CookieHandler, seeded from WebCookie values by prepareCookie.
 */
package jp.co.norvivel.manabi.profile

import android.app.Activity

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie

import okhttp3.Cookie
import okhttp3.OkHttpClient

open class ProfileRequest(callback: RequestCallback, activity: Activity?)
    : BaseRequest(callback, activity)
{

    var cookieHandler = CookieHandler()
    var client: OkHttpClient

    init {
        val builder = OkHttpClient.Builder()
        // With redirects off, a redirect response is returned to the caller's callbacks as-is.
        builder.cookieJar(cookieHandler).followRedirects(false)
        client = builder.build()
    }

    /**
     * Must run before a call is enqueued, or the request goes out without the WebCookie values for
     * each name in cookieNames.
     */
    fun prepareCookie(): Unit {
        for(name in cookieNames){

            val cookie = Cookie.Builder()
                    .domain("study-portal.example")
                    .path("/")
                    .name(name)
                    .value(WebCookie.getCookie(name))
                    .build()

            cookieHandler.add(cookie)
        }
    }
}
