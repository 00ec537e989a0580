/*
 * Builds a GET request to the search suggest endpoint with the keyword, a count of 10 and a fixed
 * request id, and sends it asynchronously through OkHttp with this object as the callback. The
 * JSON body is parsed into suggestResultInfo with Moshi. The outcome is passed to finish: false on
 * a network error, a non-200 status or a parse failure, and true after a successful parse.
 */
package jp.co.norvivel.manabi.search

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.search.model.SearchSuggestReulstInfo

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

/**
 * 検索サジェストリクエスト.
 */
class SearchSuggestRequestInfo
(callback: RequestCallback, activity: Activity?, paramSearchText: String?) :
        SearchRequest(callback, activity), Callback {

    val method: String = "GET"
    var keyWord: String? = paramSearchText
    val count: String = "10"
    val request_id: String = "AndroidSearchSuggestRequestId"

    /**
     * サジェスト結果情報
     */
    var suggestResultInfo: SearchSuggestReulstInfo? = null


    override fun start(): Boolean {
        val builder: HttpUrl.Builder? = (searchEndpoint + searchUid + "/suggest").toHttpUrlOrNull()?.newBuilder()
        builder?.addQueryParameter("_method", method)
        builder?.addQueryParameter("keyword", keyWord)
        builder?.addQueryParameter("count", count)
        builder?.addQueryParameter("request_id", request_id)

        val url = builder?.build().toString()
        val request = Request.Builder()
                .url(url)
                .addHeader("accept-language", "ja-jp")
                .build()
        Logger.d("request search suggest info start")
        // enqueue returns at once, so start returns true before any response; the result arrives
        // later in onFailure or onResponse.
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request search suggest info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request search suggest info done")
        val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter = moshi
                .adapter<SearchSuggestReulstInfo>(SearchSuggestReulstInfo::class.java)

        // The body is read and logged before the status check, so it is consumed even for an error
        // code.
        val body = response.body?.string()
        Logger.d(body)

        try {
            if (response.code != 200) {
                Logger.d("request search suggest info failed code=${response.code}")
                finish(false)
                return
            }

            suggestResultInfo = SearchSuggestReulstInfo()
            // A null parse result throws from !!, which the catch below turns into finish(false).
            suggestResultInfo = jsonAdapter.fromJson(body)!!

        } catch (e: Exception) {
            Logger.d(e)
            finish(false)
            return
        }

        // 完了通知
        finish(true)
    }
}
