/*
 * Sends a PUT to the EventReserveHistMng endpoint to update an open-campus reservation history
 * record, then reports the outcome through the inherited finish. start serializes the params with
 * Moshi, picks the host from webEnv, and enqueues the call with this object as the OkHttp
 * callback, so onFailure or onResponse runs later on a background thread. A 200 response is parsed
 * and its header result code is kept in responseCode before finish(true). Every other status, and
 * any exception while parsing, goes through failed, which ends with finish(false).
 */
package jp.co.norvivel.manabi.profile

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.calendar.CalendarRequest
import jp.co.norvivel.manabi.profile.model.EventReserveHistMngUpdateParams
import jp.co.norvivel.manabi.profile.model.EventReserveHistMngUpdateResponse
import jp.co.norvivel.manabi.stringOrNull

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class OpenCampusJoinFlagUpdate(callback: RequestCallback, activity: Activity?, eventReserveHistMngUpdateParams: EventReserveHistMngUpdateParams) : CalendarRequest(callback, activity), Callback {

    var eventReserveHistMngUpdateParams: EventReserveHistMngUpdateParams = eventReserveHistMngUpdateParams
    /**
     * Empty until a 200 response is parsed, then holds that response's header.resultCode.
     */
    var responseCode: String = ""

    override fun start(): Boolean {

        // Runs before the request is built and enqueued on the inherited client.
        prepareCookie()
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter: JsonAdapter<EventReserveHistMngUpdateParams> =
            moshi.adapter(EventReserveHistMngUpdateParams::class.java)
        // If serialization gives null, start returns false and no request is sent.
        val postData = adapter.toJson(eventReserveHistMngUpdateParams) ?: return false

        val postBody: RequestBody = RequestBody.create(mediaTypeJson, postData)

        var baseUrl = ""

        // A blank webEnv selects the production host. Otherwise webEnv is spliced into the host
        // name: "stg" gives manabi-api-stg.norvivel.ne.jp.
        if (appStorage().webEnv.isBlank()) {
            baseUrl = "https://manabi-api.norvivel.ne.jp/api/ss/v0/EventReserveHistMng"
        } else {
            baseUrl = "https://manabi-api-" + appStorage().webEnv + ".norvivel.ne.jp/api/ss/v0/EventReserveHistMng"
        }

        val httpBuider: HttpUrl.Builder? = baseUrl.toHttpUrlOrNull()?.newBuilder()

        // If baseUrl does not parse, the safe calls yield null and toString gives the text "null".
        val urlWithQpARAM = httpBuider?.build().toString()

        // The params' updateDate goes into If-Unmodified-Since, so the server can refuse the
        // update if the record changed after that time.
        val request: Request = Request.Builder()
            .url(urlWithQpARAM)
            .addHeader("Content-Type", "application/json")
            .addHeader("accept-language", "ja-jp")
            .addHeader("If-Unmodified-Since", eventReserveHistMngUpdateParams.updateDate)
            .put(postBody).build()

        Logger.d("opencampus history joinFlg update start")

        client.newCall(request).enqueue(this)

        // True only means the call was queued, and the result arrives later through finish.
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "opencampus history joinFlg update failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("opencampus history joinFlg update done")
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter: JsonAdapter<EventReserveHistMngUpdateResponse> =
            moshi.adapter(EventReserveHistMngUpdateResponse::class.java)
        val body = response.body?.stringOrNull()

        try {
            // Only 200 counts as success. For example, a 412 or a 500 goes straight to failed
            // without parsing.
            when (response.code) {

                200 -> {
                    var responseJson: EventReserveHistMngUpdateResponse = EventReserveHistMngUpdateResponse()
                    // A JSON body that decodes to null makes !! throw, and the catch below turns
                    // that into a failure.
                    responseJson = adapter.fromJson(body)!!
                    responseJson.let { resOpt ->
                        responseCode = responseJson.header.resultCode
                    }
                }
                else -> {
                    failed(response, body ?: "", false)
                    return
                }
            }

        } catch (e: Exception) {
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        }

        // Reached only after a 200 body parsed without an exception.
        finish(true)
    }

    fun failed(response: Response, body: String, finishStatus: Boolean) {
        var error = "${response.code}\n"
        response.headers.names().forEach {
            error += "${it} : ${response.headers.values(it).joinToString(",")}\n"
        }
        finish(finishStatus)
    }
}
