/*
 * Serves as the base for card HTTP requests. Each instance owns its own CookieHandler and an
 * OkHttpClient built around it, so cookies added by prepare are sent only through that instance's
 * client. Subclasses call prepare before building a request and can use isResultCodeSuccess to
 * check a JSON reply for a zero result code.
 */
package jp.co.norvivel.manabi.ankicard

import android.app.Activity

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie

import okhttp3.Cookie
import okhttp3.OkHttpClient

import org.json.JSONObject

open class AnkiCardRequest(
    callback: RequestCallback,
    activity: Activity?
) : BaseRequest(callback, activity) {
    var cookieHandler = CookieHandler()
    var client: OkHttpClient

    init {
        var builder = OkHttpClient.Builder()
        builder.cookieJar(cookieHandler)
        client = builder.build()
    }

    fun prepare() {
        // Adds one cookie per entry in cookieNames, scoped to study-app.example with path "/" and
        // valued from WebCookie.
        for (name in cookieNames) {
            var cookie = Cookie.Builder()
                .domain("study-app.example")
                .path("/")
                .name(name)
                .value(WebCookie.getCookie(name))
                .build()
            cookieHandler.add(cookie)
        }
    }

    /**
     * Returns true only for JSON with a header object whose resultCode is 0. For example,
     * {"header":{"resultCode":0}} gives true, resultCode 1 gives false, and a missing header or
     * malformed text throws, which the catch turns into false.
     */
    fun isResultCodeSuccess(text: String?) : Boolean {
        if (text == null) { return false }
        try {
            val json = JSONObject(text)
            val header: JSONObject = json.getJSONObject("header")
            if (header != null) {
                val resultCode: Int = header.getInt("resultCode")
                if (resultCode == 0) {
                    return true
                }
            }
        } catch(e: Exception) {
            Logger.e(e.message.toString())
            return false
        }
        return false
    }
}
