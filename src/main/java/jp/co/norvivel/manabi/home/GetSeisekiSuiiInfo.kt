/*
 * Posts an empty JSON request to the host's seiseki/services/suii path and parses the reply into a
 * StdtSuii model. start() prepares cookies, builds the URL from appContext().manabiHost and queues
 * the call asynchronously with this object as the OkHttp callback. onFailure or onResponse then
 * ends the request through finish with its outcome. On a 200 reply, the parsed model is stored in
 * suiiInfo and the raw JSON in suiiStr; any other status or any parse error ends with
 * finish(false).
 */
package jp.co.norvivel.manabi.home

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.model.StdtSuii
import jp.co.norvivel.manabi.mediaTypeJson

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class GetSeisekiSuiiInfo(callback: RequestCallback, activity_: Activity?)
    : HomeRequest(callback, activity_), Callback {
    /**
     * Holds the last parsed result; reset to an empty StdtSuii just before each parse, so a failed
     * parse leaves it empty while suiiStr keeps its old text.
     */
    var suiiInfo = StdtSuii()
    var suiiStr : String = ""

    override fun start(): Boolean {
        prepareCookie()
        val body: RequestBody = RequestBody.create(mediaTypeJson, """
        {"stdtSuiiRequest": {}}
        """)
        val httpBuilder = appContext().manabiHost.plus("seiseki/services/suii")
            .toHttpUrlOrNull()?.newBuilder()
        val url = httpBuilder?.build().toString()
        val r = Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept-language", "ja-jp")
                .post(body)
                .build()
        Logger.d("request seiseki scii info")
        // The call runs on an OkHttp dispatcher thread, so start() returns true before any result
        // exists; the outcome arrives later through onFailure or onResponse.
        client.newCall(r).enqueue(this)
        return true
    }
    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request seiseki scii info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request seiseki scii info done")
        val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(StdtSuii::class.java)
        // The body can be read only once, so it is taken as a string here and that string is used
        // for both the error path and parsing.
        val json = response.body?.string()
        try {
            // Only status 200 goes on to parsing; a 401 or 500, for example, goes to failed with
            // finishStatus false.
            when(response.code) {
                200 -> {
                }
                else -> {
                    failed(response, json ?: "", false)
                    return
                }
            }
            suiiInfo = StdtSuii()
            // The !! throws if the adapter yields null, as it does for a body of literal null, and
            // the catch below turns that into a failed request.
            suiiInfo = adapter.fromJson(json)!!
            suiiStr = json!!
        } catch (ex: Exception) {
            Logger.d(ex)
            failed(response, ex.stackTrace.toString(), false)
            return
        }
        finish(true)
    }

    /**
     * Ends the request with the given finishStatus; every caller in this class passes false.
     */
    fun failed(response: Response, body: String, finishStatus: Boolean) {
        var s = response.code.toString() + "\n"
        for (name in response.headers.names())
            s = s + "$name : " + response.headers.values(name).joinToString(",") + "\n"
        finish(finishStatus)
    }
}
