/*
 * Posts param as JSON to the host's exam search endpoint and keeps the reply in two forms: parsed
 * in examSearchInfo and raw in examSearchStr. The request is serialized with Gson, but the reply
 * is parsed with Moshi. It is sent on client after prepareCookie. Non-200 replies and parse errors
 * end in failed with false, transport errors in finish(false), and success in finish(true).
 */
package jp.co.norvivel.manabi.home

import android.app.Activity

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.home.model.ExamSearchInfo
import jp.co.norvivel.manabi.home.model.postExamRequest

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 試験実施時間検索リクエスト
 */
class GetExamSearchInfo(
    callback: RequestCallback,
    activity: Activity?,
    inputParam : postExamRequest
) : HomeRequest(callback, activity), Callback {

    override fun start(): Boolean {

        prepareCookie()

        // Gson returns a string here rather than null, so start always goes on to enqueue the call
        // and return true.
        val json = Gson().toJson(param)

        val body = json.toRequestBody(mediaTypeJson)

        val httpUrl =
            "${appContext().manabiHost}mdapi/public/exam/search"

        val url = httpUrl.toHttpUrlOrNull()?.newBuilder()?.build().toString()

        val request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("accept-language", "ja-jp")
            .post(body)
            .build()
        Logger.d("request exam search info")
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request exam search info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request exam search info done")

        val moshi =
            Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
        val jsonAdapter =
            moshi.adapter<ExamSearchInfo>(ExamSearchInfo::class.java)
        // The body is read once, before the status check, because string() consumes it and closes
        // it; unlike the history request, no responseCode is recorded here.
        val jsonStr = response.body?.string()
        try {
            if (response.code != 200) {
                failed(response, jsonStr ?: "", false)
                return
            }

            // examSearchStr is set only after a successful parse. On failure it keeps its earlier
            // value, while examSearchInfo is reset to empty.
            examSearchInfo = ExamSearchInfo()
            examSearchInfo = jsonAdapter.fromJson(jsonStr)!!
            examSearchStr = jsonStr!!

        } catch (e: Exception) {
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        }

        finish(true)
    }

    //試験実施時間情報
    var examSearchInfo = ExamSearchInfo()

    //試験実施時間情報
    var examSearchStr = ""

    //post用
    var param : postExamRequest = inputParam

    /**
     * Formats the status code and headers the same way as the history request, then finishes with
     * finishStatus.
     */
    fun failed(response: Response, body: String, finishStatus : Boolean) {
        var text = "${response.code}\n"
        for (name in response.headers.names()) {
            text += "${name} : ${response.headers.values(name).joinToString(",")}\n"
        }
        finish(finishStatus)
    }

}
