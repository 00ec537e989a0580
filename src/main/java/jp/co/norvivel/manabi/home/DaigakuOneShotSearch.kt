/*
 * Requests a recommendation-parameter lookup for one university code and parses the JSON reply
 * into oneShotSearchInfo. start chooses the dev or prod endpoint from awsEnv, adds the user's
 * grade as a query parameter, and enqueues the call with this object as callback. Unlike
 * CheckPrograms, the HTTP status is never checked: any reply whose body parses ends in
 * finish(true), and a network error or a parse failure ends in finish(false).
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
import jp.co.norvivel.manabi.home.model.OneShotSearchInfo

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

class DaigakuOneShotSearch(callback: RequestCallback, activity: Activity?, var univCd: String) :
    HomeRequest(callback, activity), Callback {

    var oneShotSearchInfo: OneShotSearchInfo? = null

    override fun start(): Boolean {
        // Only the exact value "dev" selects the dev endpoint; any other value uses prod.
        val url: String = if (appContext().awsEnv.equals("dev"))
            "https://recommend-dev.example/dev/recommendParam"
        else
            "https://recommend.example/prod/recommendParam"

        // Only grades 1-3 are accepted; anything else falls back to "1"
        val digiGrade = WebCookie.getDigiGrade()
        val grade = if (digiGrade in arrayOf("1", "2", "3"))
            digiGrade else "1"

        // For example, univCd "1234" with grade "2" gives ...recommendParam?q=1234&gr=2.
        val completeUrl = "$url?q=$univCd&gr=$grade"

        // Parsing into an HttpUrl and building it again yields OkHttp's own encoded form of the
        // URL.
        val finalHttpUrl = completeUrl.toHttpUrlOrNull()
        val finalUrlString = finalHttpUrl?.newBuilder()?.build().toString()

        val request = Request.Builder()
            .url(finalUrlString)
            .addHeader("accept-language", "ja-jp")
            .build()


        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request daigaku oneShotSearch failed")
        finish(false)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        Logger.d("request daigaku oneShotSearch done")
        // The adapter is built before the body is read and does not depend on the reply.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter = moshi.adapter<OneShotSearchInfo?>(OneShotSearchInfo::class.java)
        // The body is read whatever the status, so an error page is parsed like a normal reply.
        val jsonStr = response.body?.string()
        try {
            // An empty instance is set first, so a failed parse leaves that empty instance rather
            // than an earlier result.
            oneShotSearchInfo = OneShotSearchInfo()
            oneShotSearchInfo = jsonAdapter.fromJson(jsonStr)!!
        } catch (e: Exception) {
            // Parse failures end here without being logged, unlike network failures in onFailure.
            finish(false)
            return
        }
        finish(true)
    }
}
