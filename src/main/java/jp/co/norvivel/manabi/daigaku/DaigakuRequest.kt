/*
 * Base for daigaku requests: each instance builds its own OkHttpClient whose cookie jar is a fresh
 * CookieHandler. prepareCookie loads the WebCookie strings into that handler before a request is
 * sent.
 */
package jp.co.norvivel.manabi.daigaku

import android.app.Activity

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext

import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

open class DaigakuRequest : BaseRequest {
    var cookieHandler: CookieHandler
    var client: OkHttpClient

    constructor(callback: RequestCallback, activity: Activity?) : super(callback, activity) {

        // ヘッダ書き込み
        this.cookieHandler = CookieHandler()
        val builder = OkHttpClient.Builder()
        builder.cookieJar(this.cookieHandler)
        this.client = builder.build()
    }

    fun prepareCookie() {
        for (webCookieUrl in WebCookie.allCookie) {
            // Each cookie string is parsed against manabiHost. A string that Cookie.parse rejects
            // adds nothing, and an unparseable host adds nothing at all.
            appContext().manabiHost.toHttpUrlOrNull()?.let {
                Cookie.parse(it, webCookieUrl)?.let { cookieHandler.add(it) }
            }
        }
    }
}
