/*
 * Sends a GET request to the dev or prod shibokoInfo API and parses the reply into a
 * ShibokoAlertResult stored in result. The query carries highlow and gr, up to three codes as cd1
 * to cd3, digiorder, and the other codes joined into otherCd. Unlike the other home requests, it
 * prepares no cookie. Its response handler also ignores the status code: any body that parses
 * counts as success, and only an IOException or a parse exception calls finish(false).
 */
package jp.co.norvivel.manabi.home

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.model.ShibokoAlertResult

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

/**
 * The callback defaults to NoCallback and the activity to null, so the alert can be requested
 * without a listener.
 */
class ShibokouAlertInfo(callback: RequestCallback = NoCallback, private val shibokouList : List<String>, private val otherShibokouList : List<String>, private val gr : String, highLow : String, private val digiorder : String, activity: Activity? = null) : HomeRequest(callback, activity), Callback {

    private val hightLow: String = highLow
    var result = ShibokoAlertResult()

    override fun start(): Boolean {
        // Only an awsEnv of exactly "dev" selects the dev API; every other value goes to prod.
        val shibokou = if (appContext().awsEnv  == "dev") {
            "https://dev-api.learning.example/dev/shibokoInfo"
        } else {
            "https://api.learning.example/prod/shibokoInfo"
        }

        val httpbuilder: HttpUrl.Builder? = (shibokou.toHttpUrlOrNull())?.newBuilder()

        httpbuilder?.addQueryParameter("highlow",hightLow)
        httpbuilder?.addQueryParameter("gr",gr)

        // 先頭3件までを cd1〜cd3 に設定
        for (i in shibokouList.indices) {
            when(i) {
                0 -> {
                    httpbuilder?.addQueryParameter("cd1", shibokouList[0])
                }
                1 -> {
                    httpbuilder?.addQueryParameter("cd2", shibokouList[1])
                }
                2 -> {
                    httpbuilder?.addQueryParameter("cd3", shibokouList[2])
                }
            }
        }

        httpbuilder?.addQueryParameter("digiorder", digiorder)
        // For example, ["A","B"] gives otherCd=A,B (after URL encoding), and an empty list still
        // sends otherCd with an empty value.
        httpbuilder?.addQueryParameter("otherCd", otherShibokouList.joinToString(","))
        val url = httpbuilder?.build().toString()

        val request = Request.Builder()
            .url(url)
            .addHeader("accept-language", "ja-jp")
            .build()
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request aws shibokou alert failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d( "request aws shibokou alert done")

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter = moshi.adapter(ShibokoAlertResult::class.java)
        val bodyStr = response.body?.string()

        try {
            result = jsonAdapter.fromJson(bodyStr)!!

        } catch (e: java.lang.Exception){
            // The exception is not logged, and result keeps whatever value it held before.
            finish(false)
            return
        }

        finish(true)
    }
}
