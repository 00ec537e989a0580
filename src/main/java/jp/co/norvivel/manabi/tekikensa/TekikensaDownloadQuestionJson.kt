/*
 * Downloads the question JSON from a fixed URL and keeps the raw text in resp. start enqueues the
 * call with this object as the callback, and the outcome arrives later in onFailure or onResponse.
 * finish(true) is called only after a 2xx reply's body has been read, while network errors, other
 * status codes and read errors call finish(false).
 */
package jp.co.norvivel.manabi.tekikensa

import android.app.Activity
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class TekikensaDownloadQuestionJson(callback: RequestCallback = NoCallback, activity: Activity? = null)
    : TekikensaRequest(callback, activity), Callback {
    /**
     * Raw body text, still empty until a finish(true).
     */
    var resp: String = ""
    override fun start(): Boolean {
        val urlString = "https://storage.example/typegnosis/MN_TEKI_Q_TEKISEI_HS.json"
        Logger.d("download tekikensa question json start $urlString")
        val request: Request = Request.Builder()
            .url(urlString)
            .addHeader("accept-language", "ja-jp")
            .build()
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "download tekikensa question json failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("download tekikensa question json done")
        if (!response.isSuccessful) {
            Logger.e("download tekikensa question json failed: ${response.code}")
            // Closed here because this path never reads the body, which would otherwise release
            // the connection.
            response.close()
            finish(false)
            return
        }
        try {
            // A null body throws at the !! and is caught, so it ends as failure like any read
            // error.
            resp = response.body?.string()!!
        } catch (e: Exception) {
            finish(false)
            return
        }

        finish(true)
    }
}
