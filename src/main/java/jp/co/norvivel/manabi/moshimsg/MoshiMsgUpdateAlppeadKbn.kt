/*
 * Sends an asynchronous GET to the update-message endpoint on the manabi host, carrying the SASSI
 * value, anaId and alppeadKbn as query parameters. start builds the request and hands it to OkHttp
 * with this object as the callback. The result then arrives on OkHttp's thread through onFailure
 * or onResponse. A 200 body is parsed with Moshi into putMsgArdRedInfResponse and the request ends
 * with finish(true). Network errors, other status codes and parse errors all end with
 * finish(false).
 */
package jp.co.norvivel.manabi.moshimsg

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.SASSI
import jp.co.norvivel.manabi.moshimsg.model.PutMsgArdRedInfResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class MoshiMsgUpdateAlppeadKbn(
    callback: RequestCallback,
    activity: Activity?,
    var anaId: String,
    var alppeadKbn: String,
    var itemPosition: Int
) : MoshiMsgRequest(callback, activity), Callback {

    /**
     * Starts as a default instance and is replaced only after a successful parse, so its contents
     * are meaningful only after finish(true).
     */
    var putMsgArdRedInfResponse = PutMsgArdRedInfResponse()

    override fun start(): Boolean {

        prepareCookie()

        val url = "${appContext().manabiHost}mdapi/public/update-message"
        Logger.d("update moshi message info start $url")

        // This is null when the composed URL cannot be parsed; the safe calls below then add no
        // query parameters.
        val httpUrlBuilder = url.toHttpUrlOrNull()?.newBuilder()

        // addQueryParameter percent-encodes each value, so an anaId of "a b" is sent as "a%20b".
        httpUrlBuilder?.addQueryParameter("dgtlID", SASSI)
        httpUrlBuilder?.addQueryParameter("anaId", anaId)
        httpUrlBuilder?.addQueryParameter("alppeadKbn", alppeadKbn) // apiリクエスト

        val request = Request.Builder()
            .url(httpUrlBuilder?.build().toString())
            .addHeader("accept-language", "ja-jp")
            .build()

        // リクエスト設定
        client.newCall(request)
            .enqueue(this)

        // Returns as soon as the call is queued, so true means only that the request was started,
        // not that it succeeded.
        return true
    }

    /**
     * OkHttp calls this when no response arrived at all, for example after a timeout or a refused
     * connection, so there is no body to close.
     */
    override fun onFailure(call: Call, e: IOException) {

        Logger.e(e, "rupdate moshi message info failed")

        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {

        Logger.d("update moshi message info done")
        val responseBody = response.body
        // The body can be consumed only once, so it is read into a string here, before the status
        // check.
        var responseStr = responseBody?.string()


        try {

            // Only exactly 200 counts as success; a 204 or a 302, for example, goes to failed.
            if (response.code != 200) {
                failed(response, responseStr ?: "", false)
                return
            }

            // This outer catch covers building Moshi and the adapter; the inner one covers
            // parsing.
            try {

                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                val putMsgArdRedInfResponseAdapter = moshi.adapter(PutMsgArdRedInfResponse::class.java)

                try {
                    // A body that is the JSON literal null makes the !! throw, and the catch below
                    // sends that case to failed as well.
                    putMsgArdRedInfResponse = putMsgArdRedInfResponseAdapter.fromJson(responseStr)!!
                } catch (e: Exception){
                    Logger.d(e)
                    failed(response, e.stackTrace.toString(), false)
                    return
                }

            } catch (e: Exception) {
                Logger.d(e)

                failed(response, e.stackTrace.toString(), false)
                return
            }

            // 正常終了
            finish(true)

        } finally {
            // Runs on every path, including the early returns above, so the body is always
            // released.
            responseBody?.close()
        }
    }

    /**
     * Writes the status code and then one "name : v1,v2" line per header name, then ends the
     * request with finish(finishStatus).
     */
    fun failed(response: Response, body: String, finishStatus: Boolean) {

        var responseCode = response.code.toString() +  "\n"

        for (name in response.headers.names()) {
            responseCode  += name +  " : " + (response.headers.values(name).joinToString(",")) +  "\n"
        }

        finish(finishStatus)

        return
    }
}
