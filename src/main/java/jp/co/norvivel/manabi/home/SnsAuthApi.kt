/*
 * Two blocking helpers for the SNS auth host. One POSTs form fields and parses the JSON reply into
 * the requested class. The other makes a one-time-ID SSO call whose cookies land in a given cookie
 * jar. Both run synchronously on the calling thread.
 */
package jp.co.norvivel.manabi.home

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.net.URLEncoder

import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.appContext

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * SNS認証APIにフォームをPOSTし、レスポンスのJSONを type に変換して返す
 */
internal fun <T> postSnsAuthApi(path: String, params: Map<String, String>, type: Class<T>): T? {
    val form = FormBody.Builder()
    params.forEach { (key, value) -> form.add(key, value) }
    val request = Request.Builder().url(appContext().snsAuthHost + path).post(form.build()).build()
    // An empty body returns null, while network errors propagate as exceptions. The use block
    // closes the response in either case.
    val json = OkHttpClient().newCall(request).execute().use { it.body?.string() } ?: return null
    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(type).fromJson(json)
}

/**
 * ワンタイムIDでSSOし、Web用のcookieを cookieHandler に集める
 */
internal fun ssoWithOnetimeId(cookieHandler: CookieHandler, appId: String, onetimeid: String) {
    val url = appContext().snsAuthHost + "appsso/sso?app_id=" + URLEncoder.encode(appId, "UTF-8") +
            "&onetimeid=" + URLEncoder.encode(onetimeid, "UTF-8") + "&next=" + appContext().manabiHost
    // The response is only closed. What matters is the cookies that the client stores into
    // cookieHandler, including those from redirects it follows.
    OkHttpClient.Builder().cookieJar(cookieHandler).build()
        .newCall(Request.Builder().url(url).build()).execute().close()
}
