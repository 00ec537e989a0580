/*
 * Posts a JSON browsing-history search to the host's rd-ctl endpoint and parses the reply into
 * rdCtlInfo. start serializes postRdCtlRequest with Moshi and enqueues the call on client2.
 * onResponse records responseCode and parses a 200 body. Non-200 replies and parse errors go
 * through failed with false, and transport errors go straight to finish(false).
 */
package jp.co.norvivel.manabi.home

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.home.model.PostRdCtlRequest
import jp.co.norvivel.manabi.home.model.PostRdCtlResponse

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 閲覧履歴情報取得リクエスト
 */
class GetBrowsingHistoryInfo(
    callback: RequestCallback,
    activity: Activity?,
    postRdCtlRequest: PostRdCtlRequest
) : HomeRequest(callback, activity), Callback {

    override fun start(): Boolean {

        prepareCookie()

        val adapter =
            Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build().adapter(PostRdCtlRequest::class.java)

        // When the JSON is null, start returns false without enqueuing anything, so finish is
        // never called for this request.
        val json = adapter.toJson(postRdCtlRequest) ?: return false

        val body = json.toRequestBody(mediaTypeJson)

        val httpUrl =
            "${appContext().manabiHost}mdapi/public/rd-ctl/search"

        val url = httpUrl.toHttpUrlOrNull()?.newBuilder()?.build().toString()

        val request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("accept-language", "ja-jp")
            .post(body)
            .build()
        Logger.d("request browsing history info")
        client2.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request browsing history info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request browsing history info done")

        val moshi =
            Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
        val jsonAdapter =
            moshi.adapter<PostRdCtlResponse>(PostRdCtlResponse::class.java)
        // The body is read once, before the status check, because OkHttp's string() consumes the
        // body and closes it.
        val jsonStr = response.body?.string()
        try {
            responseCode = response.code

            // Only exactly 200 counts as success; 201 or 204 also go to failed.
            if (response.code != 200) {
                failed(response, jsonStr ?: "", false)
                return
            }

            // rdCtlInfo is reset first, so a parse that throws leaves an empty response rather
            // than an earlier one. A null parse result throws at !! and is caught below.
            rdCtlInfo = PostRdCtlResponse()
            rdCtlInfo = jsonAdapter.fromJson(jsonStr)!!

        } catch (e: Exception) {
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        }

        finish(true)
    }

    //閲覧履歴情報
    var rdCtlInfo =  PostRdCtlResponse()

    //post用
    var postRdCtlRequest = postRdCtlRequest

    /**
     * Builds the status code plus one "name : v1,v2" line per header, for example "500\nServer :
     * x\n", then finishes with finishStatus.
     */
    fun failed(response: Response, body: String, finishStatus : Boolean) {
        var text = "${response.code}\n"
        for (name in response.headers.names()) {
            text += "${name} : ${response.headers.values(name).joinToString(",")}\n"
        }
        finish(finishStatus)
    }

    var responseCode = 0;

}
