/*
 * Fetches the student's basic info with a GET to the host's mdapi/public/stdt-basic path through
 * client2, after preparing cookies. The reply is parsed into StdtBasicInfo, and both the model and
 * the raw JSON are kept for the caller. A transport error or a parse failure ends the request with
 * finish(false); otherwise it ends with finish(true).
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
import jp.co.norvivel.manabi.home.model.StdtBasicInfo

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * The defaults let the request be built with no arguments, in which case no callback is notified
 * and no activity is attached.
 */
class GetStdtBasicInfo(
    callback: RequestCallback = NoCallback,
    activity_: Activity? = null,
) : HomeRequest(callback, activity_), Callback {
    var responseCode = 0
    var stdtBasicResult: StdtBasicInfo = StdtBasicInfo()
    var stdtBasicStr = ""

    override fun start(): Boolean {
        prepareCookie()
        val url: String =
            appContext().manabiHost + "mdapi/public/" +  "stdt-basic"
        Logger.d("get stdt basic info start $url")
        val r = Request.Builder()
            .url(url)
            .build()
        client2.newCall(r).enqueue(this)
        return true
    }
    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "get stdt basic info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("get stdt basic info done")
        val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(StdtBasicInfo::class.java)
        val json = response.body?.string()
        try {
            // The status is stored but not checked, so a non-200 body that still parses as
            // StdtBasicInfo ends with finish(true).
            responseCode = response.code
            stdtBasicResult = StdtBasicInfo()
            stdtBasicResult = adapter.fromJson(json)!!
            stdtBasicStr = json!!
        } catch (ex: Exception) {
            finish(false)
            return
        }
        finish(true)
    }

}
