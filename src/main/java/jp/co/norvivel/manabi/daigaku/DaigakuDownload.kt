/*
 * Fetches a path under the configured host with a plain GET and keeps the response text in resp.
 * The outcome is reported through finish from the OkHttp callback thread.
 */
package jp.co.norvivel.manabi.daigaku

import android.app.Activity

import com.orhanobut.logger.Logger

import java.io.IOException

import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * 大学情報ダウンロード用
 * @param path ダウンロードするパス
 */
class DaigakuDownload
constructor(
    path: String, callback: RequestCallback = NoCallback, activity: Activity? = null, type: String = "0"):
DaigakuRequest(callback, activity), Callback {

    var path: String
    var resp: String = ""

    init {
        // The constructor argument is relative; the host prefix is added once here, so path holds
        // the full URL.
        this.path = appContext().manabiHost + path
    }

    override fun start(): Boolean {
        prepareCookie()

        Logger.d("download daigakuinfo start ${this.path}")

        val request = Request.Builder()
            .url(this.path)
            .build()

        //リクエスト実行
        val call = client.newCall(request)
        call.enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "download daigakuinfo failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("download daigakuinfo done")

        val body = response.body?.string()
        if (body != null) {
            // Any response with a body counts as success, whatever its status code.
            resp = body
            finish(true)
        } else finish(false)
    }
}
