/*
 * Base for calendar requests. It sends them through an OkHttp client whose cookie jar is
 * cookieHandler and which does not follow redirects, so 3xx responses reach the caller as they
 * are. prepareCookie copies the value of each name in cookieNames from WebCookie into that jar
 * with path "/", and must run before a request needs those cookies. isResultCodeSuccess reads the
 * response body.
 */
package jp.co.norvivel.manabi.calendar

import android.app.Activity
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import okhttp3.Cookie
import okhttp3.OkHttpClient
import org.json.JSONObject

open class CalendarRequest(callback: RequestCallback, activity: Activity?) : BaseRequest(callback, activity) {

	var cookieHandler: CookieHandler = CookieHandler()
	var client: OkHttpClient

	init {
		val builder = OkHttpClient.Builder()
		builder.cookieJar(cookieHandler).followRedirects(false)
		client = builder.build()
	}

	fun prepareCookie() {
		for (name in cookieNames) {
			// NOTE：OkHttpClient用にWebCookieのCookieを追加（渡す）。
			val okHttpClientCookie = Cookie.Builder()
				.domain("portal.example")
				.path("/")
				.name(name)
				.value(WebCookie.getCookie(name))
				.build()
			cookieHandler.add(okHttpClientCookie)
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// ユーティリティ
	//////////////////////////////////////////////////////////////////////////////////////
	fun isResultCodeSuccess(text: String?): Boolean {
		if (text == null) return false
		return try {
			val obj = JSONObject(text)
			val header = obj.getJSONObject("header")
			// True only for a body whose header object has resultCode 0; a null, malformed or
			// header-less body, or one missing resultCode, ends in false.
			return if (header != null && header.getInt("resultCode") == 0) {
				true
			} else false
		} catch (ignored: Exception) {
			false
		}
	}
}
