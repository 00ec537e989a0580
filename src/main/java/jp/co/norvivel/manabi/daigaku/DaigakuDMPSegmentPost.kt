/*
 * Sends an asynchronous POST with an empty JSON object to the dmp-segment endpoint on the
 * configured host and decodes the reply into postResult. start() builds and enqueues the call and
 * returns at once. OkHttp later calls onFailure or onResponse on its own thread, and each of these
 * ends by calling finish with the outcome, so postResult should be read only after that callback.
 */
package jp.co.norvivel.manabi.daigaku

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.PostDmpSegmentResponse

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * 大学DMPセグメントAPI(POST)
 */
class DaigakuDMPSegmentPost(callback: RequestCallback, activity: Activity?) :
    DaigakuRequest(callback, activity),
    Callback {

    /** DMPセグメント取得結果 */
    var postResult: PostDmpSegmentResponse? = null

    /**
     * Always returns true; success or failure is reported only through finish.
     */
    override fun start(): Boolean {

        prepareCookie()
        val path = appContext().manabiHost + "mdapi/public/dmp-segment"
        //ボディは空のJSON
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = RequestBody.create(mediaType, "{}")

        //リクエストの作成
        val httpUrl = path.toHttpUrlOrNull()
        var httpUrlBuilder = httpUrl?.newBuilder()
        val urlString = httpUrlBuilder?.build().toString()

        val request = Request.Builder()
            .url(urlString)
            .addHeader("Content-Type", "application/json")
            .addHeader("accept-language", "ja-jp")
            .post(requestBody)
            .build()

        //リクエスト実行
        val call = client.newCall(request)
        // enqueue runs the call off the calling thread with this object as the OkHttp Callback.
        call.enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        // リクエスト失敗
        Logger.e(e, "request daigaku dmpsegement post failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        // リクエスト成功
        Logger.d("request daigaku dmpsegement post done")

        // JSONをPostDmpSegmentResponseに変換
        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
        val adapter: JsonAdapter<PostDmpSegmentResponse> = moshi.adapter(PostDmpSegmentResponse::class.java)
        // The body is decoded whatever the HTTP status; no status check comes first.
        val body = response.body?.string()

        try {

            // postResult is reset to an empty instance first, so after a failed parse it holds
            // that empty object, not an older result.
            postResult = PostDmpSegmentResponse()
            // A null body or JSON that decodes to null throws through !!, which the catch turns
            // into finish(false).
            postResult = adapter.fromJson(body!!)!!
        } catch (e: Exception) {
            finish(false)
            return
        }

        finish(true)
    }

}
