/*
 * Posts a JSON search to the manabi host's scch endpoint and parses the reply into a ScchResponse
 * held in scchRespInfo. start() prepares the cookie, fills the body from SASSI and two WebCookie
 * values, and enqueues the call on client2 with this object as the callback. onResponse stores the
 * HTTP status in responseCode before anything else. A non-200 status or a parse exception ends in
 * finish(false), and a parsed body ends in finish(true).
 */
package jp.co.norvivel.manabi.home

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.model.ScchResponse

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class ScchRequestJsonInfo(callback: RequestCallback, activity: Activity?): HomeRequest(callback, activity), Callback {
    var scchRespInfo = ScchResponse()
    var responseCode = 0

    override fun start(): Boolean {
        prepareCookie()

        // The body is a string template, so digitalId is sent as a one-element array around SASSI
        // and the two WebCookie values are inserted as quoted strings.
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), """
        {"digitalId":["${SASSI}"],
        "gr":"${WebCookie.getDigiGrade()}",
        "daihyoCode":"${WebCookie.getDaihyoCode()}"}   
        """)
        val httpbuilder: HttpUrl.Builder? = (appContext().manabiHost + "mdapi/public/scch/search-read-only").toHttpUrlOrNull()?.newBuilder()

        val url = httpbuilder?.build().toString()
        val request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("accept-language", "ja-jp")
            .post(body).build()
        Logger.d("request scch json info")
        client2.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request scch json info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d( "get request scch json info done")

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter = moshi.adapter(ScchResponse::class.java)
        val bodyStr = response.body?.string()

        try {
            // The code is saved before the status check, so callers can read it after a failed
            // call too.
            responseCode = response.code
            if (response.code != 200) {
                failed(response, bodyStr ?: "", false)
                return
            }

            scchRespInfo = ScchResponse()
            // A null body or a JSON null throws here and is reported as a failure by the catch.
            scchRespInfo = jsonAdapter.fromJson(bodyStr)!!
        } catch (e: java.lang.Exception){
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        }
        finish(true)
    }

    fun failed(response: Response, body: String, finishStatus: Boolean) {
        var message = "${response.code}\n"
        response.headers.names().forEach {
            message += "$it : ${response.headers.values(it).joinToString(",")}\n"
        }

        finish(finishStatus)
    }

}
