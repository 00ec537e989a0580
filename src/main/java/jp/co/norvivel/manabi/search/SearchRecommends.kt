/*
 * Sends the keyword to a recommend_items endpoint as an asynchronous POST, parses the JSON reply
 * with Moshi into searchRecommendRecords and reports the outcome through finish. start builds and
 * enqueues the call. OkHttp then invokes onFailure or onResponse on its own worker thread, so
 * searchRecommendRecords is only meaningful after finish has run with true.
 */
package jp.co.norvivel.manabi.search

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.search.model.SearchRecommendRecords
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * KKSearch Recommends Api
 *
 */
class SearchRecommends(callback: RequestCallback, activity: Activity, private val searchKeyword: String) : SearchRequest(callback, activity), Callback {

    // info
    var searchRecommendRecords: SearchRecommendRecords = SearchRecommendRecords()

    override fun start(): Boolean {
        val type = "application/json; charset=utf-8".toMediaTypeOrNull()

        // JSONObject.quote escapes and wraps the keyword, so a keyword a"b is written as "a\"b"
        // and the body stays valid JSON.
        val query = """
        {
          "keyword":  ${JSONObject.quote(searchKeyword)},
          "_method": "GET"
        }   
        """
        val requestBody = RequestBody.create(type, query)

        "$searchEndpoint$searchUid/recommend_items".toHttpUrlOrNull()?.newBuilder()

        // The call goes to a fixed URL on a separate host rather than one built from
        // searchEndpoint; it is sent as HTTP POST, and the _method field in the body carries GET.
        val req = Request.Builder()
                .url("https://popfind-api.probo.biz/YOUR_RECOMMEND_UID/recommend_items"
                        .toHttpUrlOrNull()
                        ?.newBuilder()
                        ?.build()
                        .toString())
                .addHeader("Content-Type", "application/json")
                .addHeader("accept-language", "ja-jp")
                .post(requestBody)
                .build()

        Logger.d("request search recommends start")
        client.newCall(req).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request search recommends failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request search recommends done")

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter: JsonAdapter<SearchRecommendRecords> = moshi.adapter(SearchRecommendRecords::class.java)

        // The response body can be read only once, so it is kept here for both the error path and
        // the parse path.
        val body = response.body?.string()
        try {
            if (response.code != 200) {
                failed(response, body ?: "", false)
                return
            }
            // Resetting first means a parse failure leaves an empty record set rather than the
            // result of an earlier request.
            searchRecommendRecords = SearchRecommendRecords()
            // The !! turns a null parse result into an exception, which the catch below reports as
            // a failure.
            searchRecommendRecords = adapter.fromJson(body)!!
        } catch (e: Exception) {
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        }

        finish(true)
    }

    /**
     * Ignores response and body and only forwards finishStatus to finish.
     */
    fun failed(response: Response, body: String, finishStatus: Boolean) {
        finish(finishStatus)
    }
}
