/*
 * Fetches the program list for one service and parses the JSON array reply into programsInfo.
 * start prepares cookies, picks the host from the web environment and enqueues the call with this
 * object as callback. onResponse finishes with false on a network error, a non-200 status or a
 * failed parse, and with true only when a list was parsed. The caller should read programsInfo
 * only after finish(true).
 */
package jp.co.norvivel.manabi.home

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.ProgramsOrderItem

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class CheckPrograms(callback: RequestCallback = NoCallback, activity: Activity? = null, var serviceId: String) :
    HomeRequest(callback, activity), Callback {

    var programsInfo: List<ProgramsOrderItem> = listOf()

    override fun start(): Boolean {
        prepareCookie()
        // Host choice matches CheckOrders, but the path is always v1, with no special case for
        // "mj".
        val url =  if(appStorage().webEnv.isBlank())
            "https://stp.example/v1/programs/" + serviceId
        else if(arrayOf("UT2", "D6").contains(appStorage().webEnv))
            "https://stp-t2.example/v1/programs/" + serviceId
        else
            "https://stp-t.example/v1/programs/" + serviceId

        Logger.d("check programs start ${url}")

        val req = Request.Builder()
            .url(url)
            .build()
        client.newCall(req).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "check programs failed")
        finish(false)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        Logger.d("check programs done")
        // The body is read before the status check, so it is consumed even when the request is
        // about to fail.
        val jsonStr = response.body?.string()
        try {
            // Only 200 succeeds; 204 or any other status ends with finish(false), leaving
            // programsInfo as it was.
            if (response.code != 200) {
                finish(false)
                return
            }

            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory()).build()
            // The parameterized type describes a JSON array whose elements each map to
            // ProgramsOrderItem.
            val jsonAdapter = moshi.adapter<List<ProgramsOrderItem>?>(
                    Types.newParameterizedType(
                    MutableList::class.java,
                        ProgramsOrderItem::class.java
                )
            )
            // The list is cleared first, so a parse that throws leaves it empty rather than
            // holding an earlier result.
            programsInfo = listOf<ProgramsOrderItem>()
            // A JSON null makes the !! throw; the catch below turns that into finish(false).
            programsInfo = jsonAdapter.fromJson(jsonStr)!!

        } catch (e: Exception) {
            Logger.e(e, "check programs failed")
            finish(false)
            return
        }
        finish(true)
    }

}
