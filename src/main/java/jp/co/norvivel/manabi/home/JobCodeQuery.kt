/*
 * Fetches the job-code list as JSON over OkHttp and parses it into jobCode. start() only enqueues
 * the call. The result arrives on OkHttp's callback through onFailure or onResponse, and each path
 * ends in finish(). finish(true) is reached only when parsing produced a JobCode.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.model.JobCode

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * 職業コード一覧（問診の資格）の取得
 */
class JobCodeQuery(callback: RequestCallback, activity: Activity?) : HomeRequest(callback, activity), Callback {

    /**
     * Keeps its empty default when the request or parsing fails, so it only holds server data
     * after finish(true).
     */
    var jobCode = JobCode()

    override fun start(): Boolean {
        // マスターデータと同じAWS環境から取得する
        val url = if (appContext().awsEnv == "dev") "https://api-dev.example/dev/jobcode" else "https://api.example/prod/jobcode"
        val request = Request.Builder()
            .url(url)
            .addHeader("accept-language", "ja-jp")
            .build()
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request job code failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // A missing body or a null parse result throws through the !! operators, and the catch
            // below handles that as a failure.
            jobCode = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter(JobCode::class.java).fromJson(response.body!!.string())!!
        } catch (e: Exception) {
            finish(false)
            return
        }
        finish(true)
    }
}
