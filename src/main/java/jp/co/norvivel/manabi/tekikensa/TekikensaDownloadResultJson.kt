/*
 * Downloads the result JSON from a fixed URL and keeps the raw text in resp, without the language
 * header that the question download sends. start only enqueues the call, so the outcome arrives
 * later in onFailure or onResponse on OkHttp's thread. A successful reply with a readable body
 * calls finish(true), and every other path calls finish(false).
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

class TekikensaDownloadResultJson(callback: RequestCallback = NoCallback, activity: Activity? = null)
    : TekikensaRequest(callback, activity), Callback {
    /**
     * Raw body text, still empty until a finish(true).
     */
    var resp: String = ""
    override fun start(): Boolean {
        val urlString = "https://storage.example/typegnosis/MN_TEKI_R_TEKISEI.json"
        Logger.d("download tekikensa result json start $urlString")
        val request: Request = Request.Builder()
            .url(urlString)
            .build()
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "download tekikensa result json failed")
        // toString turns a null exception message into the text "null" rather than failing.
        Logger.e(e.message .toString())
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("download tekikensa question json done")
        val resp_body = response.body

        // finish(true) happens only when a successful response has a body. An IOException thrown by
        // string() ends the request as failed.
        if(response.isSuccessful && resp_body != null) {
            // Only IOException is caught here; the read yields null on failure, which falls
            // through to finish(false).
            val resp = try { resp_body.string() } catch (e: IOException) { Logger.e(e, "read tekikensa result json failed"); null }
            if(resp != null) {
                // this.resp writes the field, because the local resp shadows it.
                this.resp = resp!!
                finish(true)
                return
            }
        }
        finish(false)
    }
}
