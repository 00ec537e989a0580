/*
 * Fetches one page of up to ten search results for a keyword from the /records endpoint,
 * optionally limited to the attributesList group chosen by tabId. start builds the attribute
 * filter and the JSON body, then enqueues a POST. OkHttp calls onFailure or onResponse on its
 * worker thread; onResponse parses the reply with Moshi into searchRecordResult and calls finish.
 */
package jp.co.norvivel.manabi.search

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.search.model.SearchRecordResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * KKSearch Records Api
 *
 */
class SearchRecords(callback: RequestCallback, activity: Activity?, private val searchKeyword: String, private val page: Int, private val tabId: Int = 0) : SearchRequest(callback, activity), Callback {

    // info
    var searchRecordResult: SearchRecordResult = SearchRecordResult()

    override fun start(): Boolean {

        // 指定されたタブにフィルタをかける
        var attributes = ""
        // A tabId of 0 (the default) or below adds no filter, so the body holds an empty
        // attributes object; a tabId above attributesList.size throws IndexOutOfBoundsException.
        if (tabId > 0) {
            for (i in attributesList[tabId - 1].indices) {
                val attribute = attributesList[tabId - 1][i]
                if (i < attributesList[tabId - 1].size - 1) {
                    attributes += "\"${attribute}\","
                } else {
                    attributes += "\"${attribute}\""
                }
            }

            // For example, tabId 3 selects the single-entry third group and gives
            // "OR":["PF_ADDR:portal.example/shokugaku/learning/system"].
            attributes = "\"OR\":[$attributes]"
        }

        val type = "application/json; charset=utf-8".toMediaTypeOrNull()

        // Results are ordered by wordweight descending, with ties broken by id ascending; page and
        // count are sent as JSON strings, not numbers.
        val query = """
        {
            "query":{
                "_searchKeyword": ${JSONObject.quote(searchKeyword)},
                "attributes": {
                    $attributes
                }
            },
            "order": [{"key":"wordweight","order":"desc"}, {"key":"id","order":"asc"}],
            "page":"$page",
            "count":"10",
            "_method":"GET"
        }   
        """
        val requestBody = RequestBody.create(type, query)

        val req = Request.Builder()
                .url(searchEndpoint
                        .plus(searchUid)
                        .plus("/records")
                        .toHttpUrlOrNull()
                        ?.newBuilder()
                        ?.build()
                        .toString())
                .addHeader("Content-Type", "application/json")
                .addHeader("accept-language", "ja-jp")
                .post(requestBody)
                .build()

        Logger.d("request search records start")
        client.newCall(req).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request search records failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request search records done")

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter: JsonAdapter<SearchRecordResult> = moshi.adapter(SearchRecordResult::class.java)

        val body = response.body?.string()
        try {
            if (response.code != 200) {
                failed(response, body ?: "", false)
                return
            }
            // Resetting first means a parse failure leaves an empty result rather than the page
            // from an earlier request.
            searchRecordResult = SearchRecordResult()
            searchRecordResult = adapter.fromJson(body)!!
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
