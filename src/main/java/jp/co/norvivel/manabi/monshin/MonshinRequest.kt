/*
 * Builds an OkHttpClient whose cookie jar is this request's own CookieHandler. prepareCookie fills
 * that handler from WebCookie, so it must run before a request for those cookies to be sent.
 */
package jp.co.norvivel.manabi.monshin

import android.app.Activity
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import okhttp3.Cookie
import okhttp3.OkHttpClient

open class MonshinRequest(callback: RequestCallback, activity: Activity?) : BaseRequest(callback, activity) {

    var client: OkHttpClient
    var cookieHandler = CookieHandler()

    init {
        val builder = OkHttpClient.Builder()
        builder.cookieJar(cookieHandler)
        client = builder.build()
    }

    fun prepareCookie() {
        for(key in cookieNames) {
            val valueString = WebCookie.getCookie(key)
            // Adds one cookie per name in cookieNames, each with path "/" and the value WebCookie
            // holds for that key.
            val cookie = Cookie.Builder().domain("study-service.example").path("/").name(key).value(valueString).build()
            this.cookieHandler.add(cookie)
        }
    }

}
