/*
 * Deletes one portfolio record, identified by regDateTime, by sending a JSON body with an HTTP
 * DELETE to the same stdtRegs service used for listing. The result passed to finish is true only
 * when the response header's resultCode is 0; transport failures give false.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import com.orhanobut.logger.Logger
import java.io.IOException
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.stringOrNull
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class PfoRequestRecordDelete(var regDateTime: String, callback: RequestCallback, activity: Activity?)
    : PfoRequest(callback, activity), Callback {

    override fun start(): Boolean {
        prepare()

        // The key is nested as stdt.stdtRegs.regDateTime, and the value is inserted as given.
        val json = """
        {"stdt":{"stdtRegs":{"regDateTime":"${regDateTime}"}}}
        """

        val requestBody = RequestBody.create(mediaTypeJson, json)
        Logger.d("delete record start")
        val request = Request.Builder()
            .url(appContext().manabiHost + "portfolio/services/public/stdtRegs")
            .delete(requestBody)
            .build()
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "upsert record failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read once here; if there is no body, the text is null and the result is
        // false.
        var result = isResultCodeSuccess(response.body?.stringOrNull())
        finish(result)
    }
}
