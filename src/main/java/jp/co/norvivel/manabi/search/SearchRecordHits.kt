/*
 * Requests hits for a keyword from the search service's /hits endpoint, filtered by the URL groups
 * in attributesList. start turns each group into a JSON OR filter, puts "all" ahead of them,
 * embeds the list in a POST body and enqueues the call. OkHttp then runs onFailure or onResponse
 * on its worker thread; onResponse parses the reply with Moshi into hits and calls finish with the
 * outcome.
 */
package jp.co.norvivel.manabi.search

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.search.model.SearchHits
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * KKSearch Hits Api
 *
 */
class SearchRecordHits(callback: RequestCallback, activity: Activity, private val searchKeyword: String) : SearchRequest(callback, activity), Callback {

    // info
    var hits: SearchHits = SearchHits()

    override fun start(): Boolean {

        var attributes = ""

        for (i in attributesList.indices) {
            var attribute = ""
            for (i2 in attributesList[i].indices) {

                // A comma follows every address except the last; the second group, for example,
                // yields
                // "PF_ADDR:portal.example/senmon/school","PF_ADDR:portal.example/senmon/calendarSearch.html".
                if (i2 == attributesList[i].size - 1) {
                    attribute += "\"${attributesList[i][i2]}\""
                } else {
                    attribute += "\"${attributesList[i][i2]}\","
                }
            }

            // Each group becomes { "attributes": { "OR": [ ... ]}}, followed by a comma except for
            // the last group, so the groups join into one valid JSON list.
            attributes += if (i == attributesList.size - 1) {
                " { \"attributes\": { \"OR\": [ $attribute]}}"
            } else {
                " { \"attributes\": { \"OR\": [ $attribute]}},"
            }
        }

        // "all" goes first, giving six filters in total: the unfiltered one plus one per group, in
        // attributesList order.
        attributes = """
            "all",
        $attributes"""

        val type = "application/json; charset=utf-8".toMediaTypeOrNull()

        // JSONObject.quote escapes the keyword and wraps it in quotes, so quotes or backslashes in
        // user input cannot break the JSON.
        val query = """
        {
           "filters": [
                $attributes
           ],
          "query": {
            "_searchKeyword": ${JSONObject.quote(searchKeyword)}
          },
          "_method": "GET"
        }   
        """
        val requestBody = RequestBody.create(type, query)

        // The HTTP method is POST, while the _method field inside the body carries GET.
        val req = Request.Builder()
                .url(searchEndpoint
                        .plus(searchUid)
                        .plus("/hits")
                        .toHttpUrlOrNull()
                        ?.newBuilder()
                        ?.build()
                        .toString())
                .addHeader("Content-Type", "application/json")
                .addHeader("accept-language", "ja-jp")
                .post(requestBody)
                .build()

        Logger.d("request search record hits start")
        client.newCall(req).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request search record hits failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request search record hits done")

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter: JsonAdapter<SearchHits> = moshi.adapter(SearchHits::class.java)

        val body = response.body?.string()
        try {
            if (response.code != 200) {
                failed(response, body ?: "", false)
                return
            }
            // Resetting first means a parse failure leaves empty hits rather than the result of an
            // earlier request.
            hits = SearchHits()
            hits = adapter.fromJson(body)!!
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
