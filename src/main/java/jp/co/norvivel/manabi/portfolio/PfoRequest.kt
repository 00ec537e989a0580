/*
 * Base class for portfolio HTTP requests. Each instance owns an OkHttpClient whose cookie jar is
 * that instance's own CookieHandler. prepare() copies every name in cookieNames from WebCookie
 * into the handler, so subclasses call it before they enqueue a request.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import okhttp3.Cookie
import okhttp3.OkHttpClient
import org.json.JSONObject

open class PfoRequest(callback: RequestCallback, activity: Activity?) : BaseRequest(callback, activity) {

    var cookieHandler = CookieHandler()
    var client: OkHttpClient

    init {
        client = OkHttpClient.Builder().apply {
            cookieJar(cookieHandler)
        }.build()
    }

    fun prepare() {
        cookieNames.forEach {
            // Each cookie is scoped domain-wide with path "/", so the client sends it with every
            // request to this service.
            val cookie: Cookie = Cookie.Builder()
                .domain("norvivel.ne.jp")
                .path("/")
                .name(it)
                .value(WebCookie.getCookie(it))
                .build()

            cookieHandler.add(cookie)
        }
    }

    /**
     * Success means header.resultCode equals 0. A null text, non-JSON text, or a missing header or
     * resultCode all yield false. For example, {"header":{"resultCode":0}} is true and resultCode
     * 1 is false.
     */
    fun isResultCodeSuccess(text: String?): Boolean {
        if (text == null) {
            return false
        }

        try {
            val json = JSONObject(text).getJSONObject("header")
            json?.let { return 0 == json.getInt("resultCode") }
        } catch (e: Exception) {
        }

        return false
    }
}
