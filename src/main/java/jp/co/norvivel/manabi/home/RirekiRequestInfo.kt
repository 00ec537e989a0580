/*
 * Posts an empty JSON object to a history endpoint and parses the reply into a StdtRireki held in
 * rirekiRespInfo. start() prepares the cookie, picks the URL, builds the POST and enqueues it on
 * client with this object as the OkHttp callback, so the result arrives later in onFailure or
 * onResponse. Both callbacks end by calling finish: false on a network error, a non-200 status or
 * a parse exception, and true only after rirekiRespInfo has been replaced with the parsed value.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.StdtRireki

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class RirekiRequestInfo(callback: RequestCallback, activity: Activity?): HomeRequest(callback, activity), Callback {
    var rirekiRespInfo = StdtRireki()

    override fun start(): Boolean {
        prepareCookie()
        // A blank webEnv selects the production URL; any other value, for example "staging",
        // selects the test URL.
        val msioh = if(appStorage().webEnv.isBlank()) "https://prod.learning.example/seiseki/services/rireki" else "https://test.learning.example/seiseki/services/rireki"
        Logger.d( "request stdt rireki start $msioh")

        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), "{}")
        val httpbuilder: HttpUrl.Builder? = (msioh.toHttpUrlOrNull())?.newBuilder()

        // If the URL string did not parse, the safe call yields null and toString() turns it into
        // the text "null".
        val url = httpbuilder?.build().toString()
        val request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("accept-language", "ja-jp")
            .post(body)
            .build()
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request stdt rireki info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request stdt rireki info done")

        // The body can be read only once, so it is read here, before the status check, and passed
        // on from there.
        val bodyStr = response.body?.string()
        try {
            if (response.code != 200) {
                failed(response, bodyStr ?: "", false)
                return
            }

            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val jsonAdapter = moshi.adapter(StdtRireki::class.java)
            rirekiRespInfo = StdtRireki()
            // A null body or a JSON null makes this throw; the catch below turns that into a
            // failed result.
            rirekiRespInfo = jsonAdapter.fromJson(bodyStr)!!
        } catch (e: java.lang.Exception){
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        }
        finish(true)
    }

    /**
     * Every caller here passes false, so this always reports failure through finish.
     */
    fun failed(response: Response, body: String, finishStatus: Boolean) {
        var message = "${response.code}\n"
        response.headers.names().forEach {
            message += "$it : ${response.headers.values(it).joinToString(",")}\n"
        }

        finish(finishStatus)
    }

}
