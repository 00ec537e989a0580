/*
 * Re-establishes a login from the stored psv cookie without a password. start URL-decodes and
 * Base64-decodes WebCookie.psv, extracts psv_key and the user name, then reuses the parent's
 * prepare, client, cookieHandler and checkSuccess for refreshStep1 and refreshStep2. Both outcomes
 * are posted to the main looper: success stores the refresh time and passes the cookie jar to
 * refreshCookie. Any failure other than NetError sets psvExpired and logs out before
 * finish(false).
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.orhanobut.logger.Logger
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.Charset
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.stringOrNull
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * Empty id and password go to the parent; username is filled in start from the cookie and no
 * password is sent.
 */
class RequestLoginRefresh(
        callback: RequestCallback,
        activity: Activity,
) : RequestLogin(callback, "", "", activity) {

    /**
     * The key parsed out of the psv cookie; it replaces the password in both refresh requests.
     */
    var psv_key: String = ""

    override fun start(): Boolean {
        // login refresh
        val psv = WebCookie.psv
        Logger.d("psv: %s", if ("" == psv) "(none)" else "(set)")
        // Returning false means no request is sent and finish is never called.
        if ("" == psv) return false

        val psv_base64 = try {
            URLDecoder.decode(psv, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            Logger.e(e, "")
            return false
        }
        // The decoded cookie holds the user name between "::" and ":kdm", and the key after ":kdm:"
        val psv_plain = String(Base64.decode(psv_base64, Base64.DEFAULT), Charset.forName("utf-8"))
        // For "x::taro:kdm:K9:z", ":kdm:" sits at 7, so the key starts at 12 and ends at the ":"
        // at 14, giving "K9"; "::" at 1 gives a name from 3 to ":kdm" at 7, "taro".
        var start = psv_plain.indexOf(":kdm:", 0)
        if (-1 == start) return false
        start += 5
        var end = psv_plain.indexOf(":", start)
        if (-1 == end) return false
        psv_key = psv_plain.substring(start, end)
        start = psv_plain.indexOf("::", 0)
        if (-1 == start) return false
        start += 2
        end = psv_plain.indexOf(":kdm", start)
        if (-1 == end) return false
        username = psv_plain.substring(start, end)
        Logger.i("refresh login start")

        prepare()
        refreshStep1()
        return true
    }

    /**
     * Works like the parent's step1, but it sends psv_key with psvflag and idflag instead of a
     * password and leaves out the cart cookies.
     */
    fun refreshStep1() {
        val body = FormBody.Builder()
                .add("usr_name", username)
                .add("psvflag", "1")
                .add("idflag", "0")
                .add("site_id", "C060")
                .add("psv_site_id", "kdm")
                .add("psv_key", psv_key)
                .build()
        val request = Request.Builder()
                .url(appContext().manabiHost +  "wi/gy1/login")
                .post(body)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e(e, "")
                failedReason = FailedReason.NetError
                refreshFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                val html: String = response.body!!.stringOrNull() ?: run {
                    // The connection dropped while the page was read: the same as a failed request.
                    failedReason = FailedReason.NetError
                    refreshFailed()
                    return
                }
                // Pick the value attribute of the usr_name input from the returned page
                val start = html.indexOf(" name=\"usr_name\" ", 0)
                if (-1 == start) {
                    // These page checks leave failedReason unchanged, so refreshFailed takes the
                    // logout branch.
                    refreshFailed()
                    return
                }
                val nameIndex = html.indexOf("value=\"", start+17)
                if (-1 == nameIndex) {
                    refreshFailed()
                    return
                }
                val endIndex = html.indexOf("\"", nameIndex+7)
                if (-1 == endIndex) {
                    refreshFailed()
                    return
                }

                username2 = html.substring(nameIndex+7, endIndex)
                refreshStep2()
            }
        })
    }

    /**
     * Posts to the pslogin endpoint with psv_key; the outcome is decided by the interceptor flag
     * and the member cookie, not by the page.
     */
    fun refreshStep2() {
        val body = FormBody.Builder()
                .add("usr_name", username)
                .add("psv_key", psv_key)
                .add("next", appContext().manabiHost +  "wi/gy1/auth/DigiIdJudgeMentServlet")
                .add("psvflag", "1")
                .add("site_id", "C060")
                .add("psv_site_id", "kdm")
                .add("service_code", "MANAVISION")
                .build()

        val host = if (appStorage().webEnv.isNotBlank()) "login-test" else "login"
        val request = Request.Builder()
                .url("https://" + host + ".portal.example/mnv/pslogin")
                .post(body)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (checkSuccess()) {
                    refreshSuccess()
                } else {
                    Logger.e(e, "")
                    // A network error here is recorded as PageError, not NetError, so it leads to
                    // logout rather than a plain failure.
                    failedReason = FailedReason.PageError
                    refreshFailed()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is never read, so it is closed at once.
                response.close()
                if (checkSuccess()) {
                    refreshSuccess()
                } else {
                    failedReason = FailedReason.PageError
                    refreshFailed()
                }
            }
        })
    }

    fun refreshSuccess() {
        Logger.i("refresh login success")

        // Posting to the main looper moves the storage update, refreshCookie and finish onto the
        // main thread.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            appStorage().apply {
                setLoginRefreshTime(System.currentTimeMillis())
            }
            // Hands over the jar that collected this login's cookies.
            refreshCookie(cookieHandler)
            finish(true)
        }
    }

    fun refreshFailed() {
        Logger.e("refresh login failed")

        // Only NetError, a failed first request, skips logout. Any other reason, including None
        // left by refreshStep1's page checks, marks psv expired and logs out before finishing.
        if (failedReason != FailedReason.NetError) {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                appContext().psvExpired = true
                // finish(false) is called from the block passed to logout, not straight after the
                // logout call.
                logout {
                    finish(false)
                }
            }
        } else {
            finish(false)
        }
    }
}
