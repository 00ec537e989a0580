/*
 * Requests diagnosis info over HTTP and keeps the parsed JSON in tekikensaResult, reporting the
 * outcome through finish. start picks one of three endpoints from webEnv and enqueues the call
 * with this object as the OkHttp callback, so it returns before any reply. A reply arrives in
 * onFailure or onResponse on OkHttp's thread. A 200 parses the body, a 204 resets to an empty
 * result, and any other code or any exception ends through failed, so each path calls finish
 * exactly once.
 */
package jp.co.norvivel.manabi.tekikensa

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.tekikensa.model.TekikensaRequestResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class GetTekikensaInfo(callback: RequestCallback, activity: Activity?): TekikensaRequest(callback, activity), Callback {
    /**
     * Replaced on 200 and 204 replies and otherwise unchanged; if parsing a 200 body throws, it
     * has already been reset to an empty result.
     */
    var tekikensaResult: TekikensaRequestResult = TekikensaRequestResult()
    override fun start(): Boolean {
        prepare()

        // A null or blank webEnv picks the first endpoint, "UT2" or "D6" the second, and anything
        // else, such as "UT1", the third.
        val url = if(appStorage().webEnv.isNullOrBlank()) {
            "https://diag-api.example/v1/diagnosis"
        } else if(listOf("UT2", "D6").contains(appStorage().webEnv)) {
            "https://diag-api-t2.example/v1/diagnosis"
        } else {
            "https://diag-api-t.example/v1/diagnosis"
        }
        val httpBuilder: HttpUrl.Builder? = url.toHttpUrlOrNull()?.newBuilder()
        val urlString: String = httpBuilder?.build().toString()
        val request: Request = Request.Builder()
            .url(urlString)
            .addHeader("accept-language", "ja-jp")
            .build()


        Logger.d("request tekikensa info")
        // Asynchronous: the true returned here only means the call was queued, not that it
        // succeeded.
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request tekikensa info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request tekikensa info done")
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        val adapter = moshi.adapter(TekikensaRequestResult::class.java)

        try {
            val resp = response.body?.string()
            when (response.code) {
                200 -> {
                    tekikensaResult = TekikensaRequestResult()
                    // A null body, or JSON that parses to null, throws at the !! and is handled by
                    // the catch below.
                    tekikensaResult = adapter.fromJson(resp)!!
                }
                204 -> {
                    tekikensaResult = TekikensaRequestResult()
                }
                else -> {
                    failed(response, (resp ?: ""), false)
                    return
                }
            }
        } catch (e: Exception) {
            Logger.d(e)
            failed(response, e.stackTraceToString(), false)
            return
        }
        finish(true)
    }

    /**
     * Ends the request with finishStatus; both callers here pass false.
     */
    fun failed(response: Response, body: String, finishStatus: Boolean) {
        var msg = ""
        msg += "${response.code}\n"
        for (name in response.headers.names()) {
            msg += "${name} : ${response.headers.values(name).joinToString(",")}\n"
        }
        finish(finishStatus)
    }
}
