/*
 * Fetches a student mail setting by POSTing an empty JSON object with prepared cookies, then
 * parses the reply into scAsStdntMail with Moshi. The callback runs on OkHttp's thread. Both
 * non-200 statuses and parse errors go through failed, which logs the details to AWSLog and
 * finishes with false.
 */
package jp.co.norvivel.manabi.profile

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.AWSLog
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.profile.model.ScAsStdntMail
import jp.co.norvivel.manabi.stringOrNull

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class ProfileScAsStdntMail(callback: RequestCallback, activity: Activity?)
    : ProfileRequest(callback, activity), Callback
{
    var scAsStdntMail: ScAsStdntMail = ScAsStdntMail()
    var responseCode: Int = 0

    override fun start(): Boolean {

        prepareCookie()

        val JSON: String = "{}"
        val body = RequestBody.create(mediaTypeJson, JSON)
        val urlBuilder = (appContext().manabiHost + "manabimypage/services/public/scAsStdntMail").toHttpUrlOrNull()?.newBuilder()

        val url = urlBuilder?.build().toString()
        val request = Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept-language","ja-jp")
                .post(body)
                .build()

        Logger.d("request profile scAsStdntMail info")
        // enqueue runs the call asynchronously, so start returns true before any result; the
        // outcome comes through onFailure or onResponse.
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request profile scAsStdntMail info failed")
        AWSLog.error("getProfileMailaddress", e.stackTrace.toString())
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("get request profile scAsStdntMail info done")

        var body = response.body?.stringOrNull()

        val objMoshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

        val adapter = objMoshi.adapter(ScAsStdntMail::class.java)

        try{
            // Recorded before the status check, so callers can read the code even when the request
            // fails.
            responseCode = response.code
            if (response.code != 200) {
                failed(response,body ?: "",false)
                return
            }
            scAsStdntMail = ScAsStdntMail()
            // A null parse result makes the !! throw, and the catch handles it; scAsStdntMail then
            // holds the fresh empty instance from the line above.
            scAsStdntMail = adapter.fromJson(body)!!

        }catch(e: Exception){
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        }

        finish(true)
    }

    fun failed(response: Response, body: String, finishStatus: Boolean){
        // Builds a log such as "500\nContent-Type : application/json\n{...}": first the status,
        // then one line per header with its values joined by commas, then the body. Both callers
        // pass false for finishStatus.
        var errorLog = response.code.toString() + "\n"
        for (name in response.headers.names()) {
            errorLog += name + " : " + response.headers.values(name).joinToString(",") + "\n"
        }
        errorLog += body
        AWSLog.error("getProfileMailaddress", errorLog)

        finish(finishStatus)
    }
}
