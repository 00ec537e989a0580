/*
 * Downloads master data with a GET whose endpoint depends on the app's AWS environment setting,
 * and decodes it into searchMstResult. start() enqueues the request and returns immediately. The
 * OkHttp callbacks then call finish(true) on a successful decode, or finish(false) on a network or
 * parse failure.
 */
package jp.co.norvivel.manabi.daigaku

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstSearchResult

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

class DaigakuMstQuery(callback: RequestCallback, activity: Activity?)
    : DaigakuRequest(callback, activity), Callback {


    /**
     * Null until a response arrives; read it only after finish(true) has been reported.
     */
    var searchMstResult: DaigakuMstSearchResult? = null

    override fun start(): Boolean {
        // アプリの設定からAWS環境の取得
        val env = appContext().awsEnv
        val path: String
        // Only the exact value "dev" selects the development endpoint; any other value uses
        // production.
        if(env == "dev") {
            path = "https://api-dev.example/dev/masterdata"
        }
        else {
            path = "https://api.example/prod/masterdata"
        }

        //リクエストの作成
        val httpUrl = path.toHttpUrlOrNull()
        var httpUrlBuilder = httpUrl?.newBuilder()
        val urlString = httpUrlBuilder?.build().toString()

        val request = Request.Builder()
            .url(urlString)
            .addHeader("accept-language", "ja-jp")
            .build()

        //リクエスト実行
        val call = client.newCall(request)
        call.enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        // リクエスト失敗
        Logger.e(e, "request daigaku master query failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        // リクエスト成功
        Logger.d("request daigaku master query done")

        // JSONをDaigakuMstSearchResultに変換
        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
        val adapter: JsonAdapter<DaigakuMstSearchResult> = moshi.adapter(DaigakuMstSearchResult::class.java)
        val body = response.body?.string()

        try {
            // Reset to an empty result before parsing, so a failed decode leaves that empty object
            // rather than an earlier result.
            searchMstResult = DaigakuMstSearchResult()
            // A missing body or a JSON null throws through !! and is reported as finish(false).
            searchMstResult = adapter.fromJson(body!!)!!
        } catch (e: Exception) {
            finish(false)
            return
        }

        finish(true)
    }

}
