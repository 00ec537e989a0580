/*
 * Posts event-reservation history query parameters as JSON to a study API endpoint and parses the
 * reply into EventReserveHistMngResponse. start() prepares cookies, serialises
 * eventReserveHistMngQueryParams with Moshi, picks the host from appStorage().webEnv and queues
 * the POST, after which OkHttp calls onFailure or onResponse. responseCode records the status of
 * any response that arrives, while eventReserveHistMngResponse is replaced when a 200 body reaches
 * parsing. Non-200 statuses and parse errors go through failed, which ends with finish(false), as
 * network failures do.
 */
package jp.co.norvivel.manabi.calendar

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.calendar.model.EventReserveHistMngQueryParams
import jp.co.norvivel.manabi.calendar.model.EventReserveHistMngResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class OpenCaumpusHistoryInfo(callback : RequestCallback, activity: Activity?, eventReserveHistMngQueryParams : EventReserveHistMngQueryParams) :  CalendarRequest(callback, activity), Callback
{
    // リクエストクエリ
    var eventReserveHistMngQueryParams : EventReserveHistMngQueryParams = eventReserveHistMngQueryParams
    // レスポンスクエリ
    var eventReserveHistMngResponse : EventReserveHistMngResponse = EventReserveHistMngResponse()
    // 実際のHTTPレスポンスコード
    var responseCode : Int = 0


    // リクエストスタート
    override fun start() : Boolean
    {
        // cookieを準備する
        prepareCookie()

        // 1)クエリオブジェクトをJSON文字列に
        val moshi   : Moshi         = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter : JsonAdapter<EventReserveHistMngQueryParams> = moshi.adapter(EventReserveHistMngQueryParams::class.java)
        // A null JSON string makes start return false before any request is made, so finish is not
        // called in that case.
        val json    : String        = adapter.toJson(eventReserveHistMngQueryParams) ?: return false
        // RequestBody化する
        val body    : RequestBody   = RequestBody.create(mediaTypeJson, json)

        // 2) uri
        val urlWrapper: String
        // A blank webEnv selects the base API host; otherwise its value is inserted into the host
        // name, so a webEnv of stg gives a study-api-stg host.
        if (appStorage().webEnv.isBlank()) {
            urlWrapper = "https://study-api.example/api/ss/v0/EventReserveHistMng"
        } else {
            urlWrapper = "https://study-api-${appStorage().webEnv}.example/api/ss/v0/EventReserveHistMng"
        }

        // 2)URLパラメータ
        var url = urlWrapper.toHttpUrlOrNull()
        // No query parameters are added here; the query travels in the POST body.
        var builder = url?.newBuilder()
        url = builder?.build()

        // prepare http request
        val request = Request.Builder().url(url.toString()).addHeader("Content-Type", "application/json").addHeader("accept-language", "ja-jp").post(body).build()
        Logger.d("request opencampus history info")
        // request async.
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException)
    {
        Logger.e(e, "request opencampus history info failed")
        // HTTP通信の失敗時は異常ステートで完了処理
        finish(false)
    }

    override fun onResponse(call: Call, response: Response)
    {
        Logger.d("request opencampus history info done")
        // 2)textをJSONレスポンスオブジェクト化
        val moshi   : Moshi     = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter : JsonAdapter<EventReserveHistMngResponse> = moshi.adapter(EventReserveHistMngResponse::class.java)
        try {
            // 変数としてのhttpレスポンスコード
            responseCode = response.code
            val json            = response.body?.string()
            when (response.code) {
                // Only 200 goes on to parsing; any other status passes the body text, or an empty
                // string when there is none, to failed.
                200 -> {}
                else -> { failed(response, json ?: "", false); return }
            }
            // カスタムクラスへ変換
            // last-modified
            val lastModified = response.header("Last-modified")

            eventReserveHistMngResponse = EventReserveHistMngResponse()
            // A null parse result throws here and is handled by the catch as a failure.
            eventReserveHistMngResponse = adapter.fromJson(json)!!
            // The header value overwrites any lastModified the JSON supplied; an absent header is
            // stored as an empty string.
            eventReserveHistMngResponse.header.lastModified = lastModified ?: ""

        } catch(e:Exception) {
            Logger.d(e)
            // The stack trace text goes in as the body argument.
            failed(response, e.stackTraceToString(), false)
            return
        }
        finish(true)
    }

    // 通信失敗時
    fun failed(response : Response, body: String, finishStatus : Boolean)
    {
        // 失敗時の表示メッセージ用レスポンス
        var str = ""

        // Builds text from the status code and one header per line, with repeated values joined by
        // commas; for example a 404 reply gives 404, then a line such as Content-Type :
        // application/json.
        str += response.code.toString() + "\n"
        for (key in response.headers.names()) {
            str += key + " : " + response.headers.values(key).joinToString(",") + "\n"
        }
        // finishStatus is passed straight through, and both calls shown pass false.
        finish(finishStatus)
    }

}
