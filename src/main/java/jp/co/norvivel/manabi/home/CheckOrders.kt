/*
 * Asks the orders endpoint for one service and turns only the HTTP status of the reply into a
 * result flag. start prepares cookies, picks the host and API path, and enqueues the call with
 * this object as its OkHttp callback. onResponse or onFailure then calls finish, so the caller
 * should read result only after finish(true).
 */
package jp.co.norvivel.manabi.home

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

class CheckOrders(callback: RequestCallback = NoCallback, activity: Activity? = null, var serviceId: String) :
    HomeRequest(callback, activity), Callback {


    var result: String = ""

    override fun start(): Boolean {
        prepareCookie()

        // Only the "mj" service uses the engagement v3 path, e.g. "mj" gives
        // api/engagement/v3/orders/mj, while "abc" gives v1/orders/abc.
        val api_v =  if(serviceId == "mj") "api/engagement/v3" else "v1"

        // A blank webEnv means production, "UT2" or "D6" use the t2 host, and any other value,
        // e.g. "K" or "D3", uses the t host.
        val url =  if(appStorage().webEnv.isBlank())
            "https://stp.example/${api_v}/orders/" + serviceId
        else if(arrayOf("UT2", "D6").contains(appStorage().webEnv))
            "https://stp-t2.example/${api_v}/orders/" + serviceId
        else
            "https://stp-t.example/${api_v}/orders/" + serviceId

        Logger.d("check orders start ${url}")

        val req = Request.Builder()
            .url(url)
            .build()
        // The call runs asynchronously, so start returns true before any reply arrives.
        client.newCall(req).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "check orders failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("check orders done")
        val code: Int = response.code
        // The body is never read, so the response is closed at once to release the connection.
        response.close()
        // Status mapped to a result flag: 200 -> "0", 204 -> "1", anything else -> "2"
        result = when (code) {
            200 -> "0"
            204 -> "1"
            else -> "2"
        }
        // Any received status counts as success here, e.g. a 404 sets "2" and still calls
        // finish(true); finish(false) comes only from onFailure.
        finish(true)
    }

}
