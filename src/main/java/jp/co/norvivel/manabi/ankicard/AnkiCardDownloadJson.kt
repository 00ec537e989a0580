/*
 * Downloads a JSON document from the given URL with OkHttp and keeps the body text in resp. start
 * copies the web cookies into the jar through prepare, queues a GET with a Referer chosen by
 * webEnv, and returns true right away. The OkHttp callback later calls finish(true) once resp is
 * set, or finish(false) on an I/O error or a missing body, so resp is only meaningful after
 * finish(true).
 */
package jp.co.norvivel.manabi.ankicard

import android.app.Activity

import com.orhanobut.logger.Logger

import java.io.IOException

import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class AnkiCardDownloadJson(
    var path: String,
    callback: RequestCallback = NoCallback,
    activity: Activity? = null
) : AnkiCardRequest(callback, activity), Callback {
    /**
     * Stays empty until a response body has been read.
     */
    var resp = ""

    override fun start(): Boolean {
        prepare()

        var referer = if (appStorage().webEnv.isBlank()) {
            "https://www.study-app.example/ext/card/card.html"
        } else {
            "https://test.study-app.example/ext/card/card.html"
        }

        Logger.d("down anki card json start ${path}")
        val request = Request.Builder()
            .url(path)
            .addHeader("Referer", referer)
            .build()

        val call = client.newCall(request)
        call.enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "download anki card json failed")
        Logger.e(e.message.toString())
        finish(false)
    }


    /**
     * Runs on an OkHttp worker thread. The status code is not examined, so any response with a
     * readable body finishes with true.
     */
    override fun onResponse(call: Call, response: Response) {
        Logger.d( "download anki card done")
        response.body?.string()?.let {
            resp = it
            finish(true)
        } ?: run {
            finish(false)
        }
    }
}
