/*
 * Downloads a JSON array from the manabi host and adds each entry's non-blank "ucd" value to
 * appContext().ocanCodes. The class is its own OkHttp Callback for the inherited client. It
 * reports true when the whole array parses, and false on a network error, a missing body or a
 * parse exception.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import com.orhanobut.logger.Logger
import java.io.IOException
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray

class RequestOCanTab(
    callback: RequestCallback,
    activity: Activity
) : HomeRequest(callback, activity), Callback {

    override fun start(): Boolean {
        val request = Request.Builder().apply {
            url(appContext().manabiHost + "daigaku/common/json/my_page/ocan_tab.json")
        }.build()
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "download ocan_tab")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("download template failed")
        // A null body skips the block and falls through to finish(false).
        response.body?.string()?.apply {
            try {
                val arr = JSONArray(this)
                for (i in 0 until arr.length()) {
                    // optString returns an empty string for a missing key, so the blank check
                    // drops entries without "ucd".
                    arr.getJSONObject(i).optString("ucd")?.let { ucd ->
                        if (ucd.isNotBlank()) {
                            appContext().ocanCodes.add(ucd)
                        }
                    }
                }
                // The return keeps the finish(false) below from running after a successful parse.
                finish(true)
                return
            } catch (e: Exception) {
                // Codes added before the exception stay in ocanCodes even though the request then
                // finishes with false.
                Logger.d(e)
            }
        }
        finish(false)
    }
}
