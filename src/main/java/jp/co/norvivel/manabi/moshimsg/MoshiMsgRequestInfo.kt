/*
 * Posts a message search as JSON and stores the decoded list in anaBeans. start copies cookies,
 * fills the request from SASSI and fixed values, and enqueues the call. OkHttp then calls
 * onFailure or onResponse on a background thread. Every path ends in finish, and only a 200
 * response whose body decodes passes true, so anaBeans should be read only after finish(true).
 */
package jp.co.norvivel.manabi.moshimsg

import android.app.Activity

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.home.SASSI
import jp.co.norvivel.manabi.moshimsg.model.AnaBeanItem
import jp.co.norvivel.manabi.moshimsg.model.PostGetMessageRequest

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * もしモ お知らせリロード
 */
class MoshiMsgRequestInfo(callback: RequestCallback, act: Activity?)
    : MoshiMsgRequest(callback, act), Callback {

    /**
     * 配信情報
     */
    var anaBeans = listOf<AnaBeanItem>()

    override fun start() : Boolean {
        // The cookies must be in the handler before the call is enqueued, because the client's
        // cookie jar reads them for this request.
        prepareCookie()
        val loginId = SASSI

        // create request body
        val request = PostGetMessageRequest()

        request.dgtlID = loginId
        // Every call sends these same fixed values; only dgtlID comes from SASSI.
        request.anaCls = "0"
        request.tcrhAnaCls = "0"
        request.univAnaCls = "0"
        request.bnsAnaCls = ""
        request.outputMode = ""
        request.columnCls = "1"
        request.anaId = ""

        // create request url
        val url = "${appContext().manabiHost}mdapi/public/get-message/search"

        Logger.d("request message info start $url")
        val gson = Gson()
        val jsonStr = gson.toJson(request)
        val postBody = jsonStr.toRequestBody(mediaTypeJson)
        val newUrl = url.toHttpUrlOrNull()?.newBuilder()?.build().toString()
        val req: Request = Request.Builder().url(newUrl)
            .addHeader("Content-Type", "application/json")
            .addHeader("accept-language","ja-jp")
            .post(postBody)
            .build()
        // The call is asynchronous: start returns true at once, and the result arrives through
        // this object's Callback methods.
        client.newCall(req).enqueue(this)

        return true
    }

    /**
     * リクエスト失敗
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request message info failed")
        finish(false)
    }

    /**
     * リクエスト完了
     */
    override fun onResponse(call: Call, response: Response) {
        Logger.d("request message info done")
        val body = response.body
        // The body can be read only once, so it is read into a string before the status check and
        // then serves both the failure path and parsing.
        val bodyString = response.body?.string()
        try {
            if (response.code != 200) {
                failed(response, bodyString ?: "", false)
                return
            }
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val typeAdapter = moshi.adapter<List<AnaBeanItem>>(
                Types.newParameterizedType(
                    List::class.java,
                    AnaBeanItem::class.java
                )
            )
            anaBeans = listOf()
            // A JSON null body makes the !! throw. That exception, like any parse error, goes to
            // failed, and anaBeans stays empty because of the reset above.
            anaBeans = typeAdapter.fromJson(bodyString)!!
        } catch (e: Exception) {
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        } finally {
            // Runs on success and on every failure path, including the early returns.
            body?.close()
        }
        finish(true)
    }

    /**
     * リクエスト失敗
     */
    fun failed(response: Response, body: String, finishStatus: Boolean) {
        var msg = "${response.code}\n"
        for (k in response.headers.names()) {
            msg += "$k : ${response.headers.values(k).joinToString(",")}\n"
        }
        finish(finishStatus)
    }
}
