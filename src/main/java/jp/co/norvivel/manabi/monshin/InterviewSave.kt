/*
 * Posts the JSON string passed to the constructor to the interview endpoint and decodes the reply
 * into result with Moshi. start sets cookies, picks the host from webEnv the same way as the fetch
 * request, and enqueues the POST with this object as the callback. A 200 reply that decodes to a
 * non-null result ends in finish(true). Other statuses, decode errors and network failures end in
 * finish(false).
 */
package jp.co.norvivel.manabi.monshin

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.monshin.model.InterviewSaveResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * スマイルゼミ アンケート情報の保存
 *
 */
class InterviewSave(callback: RequestCallback, activity: Activity, var jsonStr:String ) : MonshinRequest(callback,activity), Callback {
    /**
     * Holds default values until a 200 reply has been decoded.
     */
    var result = InterviewSaveResult()

    /**
     * リクエスト開始
     * @return true リクエスト続行　false リクエスト不許可
     */
    override fun start():Boolean {
        // cookie設定
        prepareCookie()

        val requestUrl = if (appStorage().webEnv.isBlank())
            "https://prod.example/v1/interview"
        else if(listOf<String>("UT2","D6").contains(appStorage().webEnv))
            "https://test2.example/v1/interview"
        else
            "https://test.example/v1/interview"

        // jsonStr is sent as given with the JSON media type and is not parsed or checked here.
        val requestBody = jsonStr.toRequestBody(mediaTypeJson)
        val url = requestUrl.toHttpUrlOrNull()?.newBuilder()
        val urlStr = url?.run {this.build()}.toString()

        val request = Request.Builder()
                .url(urlStr)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept-language", "ja-jp")
                .post(requestBody)
                .build()

        Logger.d("save interview info start")
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "save interview info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {

        Logger.d("save interview info done")

        // KotlinJsonAdapterFactory lets Moshi fill InterviewSaveResult through Kotlin reflection.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter = moshi.adapter(InterviewSaveResult::class.java)
        val body = response.body?.string()

        try {
            if (response.code == 200) {
                result = InterviewSaveResult()
                // fromJson returns null for a literal JSON null, and the !! then throws into the
                // catch, so a null decode ends in finish(false).
                result = adapter.fromJson(body)!!
            } else {
                //エラー
                failed(response, body?:"", false)
                return
            }
        } catch(e: Exception) {
            //json構造チェックエラー
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        }

        finish(true)
    }

    /**
     * Collects the status code and every header into text, then reports finish with the given
     * status, which is false at each call here.
     */
    fun failed(response: Response, body: String, finishStatus: Boolean) {
        var errInfo = response.code.toString() + "\n"

        for(key in response.headers.names()) {
            errInfo += key + " : " + response.headers.values(key).joinToString(",") + "\n"
        }

        finish(finishStatus)
    }
}
