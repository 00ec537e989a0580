/*
 * Sends the saved diagnosis data to the server as a JSON POST and turns the reply into a result
 * object. start() loads cookies through prepare(), picks the endpoint from the web environment
 * setting, serialises saveData with Moshi and enqueues the call with this object as its callback.
 * OkHttp then calls onFailure or onResponse. Both end in finish, which gets true only when a 200
 * reply parses, so callers read result only after a successful finish.
 */
package jp.co.norvivel.manabi.tekikensa

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.tekikensa.model.TekikensaSaveData
import jp.co.norvivel.manabi.tekikensa.model.TekikensaSaveResult

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

//-------------
// TekikensaSave 管理
//-------------
class TekikensaSave(callback: RequestCallback, activity: Activity?, var saveData: TekikensaSaveData) :
     TekikensaRequest(callback, activity), Callback {

    /**
     * Starts as an empty result and is replaced only by a parsed 200 reply.
     */
    var result = TekikensaSaveResult()

    override fun start(): Boolean {
        prepare()
        var urlString: String
        // A blank setting selects the first endpoint, "UT2" or "D6" selects the second, and any
        // other value, e.g. "D3", selects the third.
        if (appStorage().webEnv.isBlank()) {
            urlString = "https://diag-prod.service.example/v1/diagnosis"
        } else if (listOf("UT2", "D6").contains(appStorage().webEnv)) {
            urlString = "https://diag-t2.service.example/v1/diagnosis"
        } else {
            urlString = "https://diag-t.service.example/v1/diagnosis"
        }
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter = moshi.adapter(TekikensaSaveData::class.java)
        val json = jsonAdapter.toJson(saveData)
        if (json == null) {
            return false
        }
        val body = RequestBody.create(mediaTypeJson, json)

        val httpBuilder =
            urlString.toHttpUrlOrNull()?.newBuilder()
        val url = httpBuilder?.build().toString()
        val request = Request.Builder().url(url).addHeader("Content-Type", "application/json")
            .addHeader("accept-language", "ja-jp").post(body).build()
        Logger.d("save tekikensa info start")
        // enqueue returns at once, so returning true only means the call was queued, not that the
        // save worked.
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "save tekikensa info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("save tekikensa info done")
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val result = moshi.adapter(TekikensaSaveResult::class.java)
        try {
            val responseStr = response.body?.string()
            // 通常処理
            if (response.code == 200) {
                this.result = TekikensaSaveResult()
                // A null parse result makes !! throw, and the catch below turns that into a failed
                // finish.
                this.result = result.fromJson(responseStr)!!
            } else  {
                failed(response, responseStr ?: "", false)
                return
            }
        } catch (e: Exception) {
            Logger.d(e)
            failed(response, e.stackTraceToString(), false)
            return
        }

        finish(true)
    }

    /**
     * Gathers the status code and every header as "name : values" lines, then ends the request
     * with the given status.
     */
    fun failed(response: Response, body: String, finishStatus: Boolean) {
        var trailer = ""
        trailer += response.code.toString() + "\n"
        for (headerName in response.headers.names()) {
            trailer +=
                headerName + " : " + response.headers.values(headerName).joinToString(",") + "\n"
        }
        finish(finishStatus)
    }
}
