/*
 * Downloads the file at path as raw bytes through OkHttp, after copying the WebView cookies for
 * that host into the client's cookie jar. start runs prepare and then enqueues a GET with a
 * Referer header. The async callbacks store the body in data and report the outcome through
 * finish.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.net.Uri

import com.orhanobut.logger.Logger

import java.io.IOException

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class DownloadPDF(
    var path: String,
    callback: RequestCallback = NoCallback, activity: Activity? = null
) : BaseRequest(callback, activity), Callback {
    /**
     * The client below is built with this same handler as its cookie jar, so prepare has to fill
     * it before start enqueues the call.
     */
    var cookieHandler = CookieHandler()
    var client: OkHttpClient =
        OkHttpClient.Builder().cookieJar(cookieHandler).build()

    var cookieNames = arrayOf(
        "fnssso_http_key",
        "fnssso_https_key",
        "mnv_dat",
        "bi",
        "daihyo_code",
        "bc_token",
        "fnssso_https_key_sessionkey"
    )

    fun prepare() {

        val uri = Uri.parse(path)

        uri.host?.let {
            val domain = "${uri.scheme}://${uri.host}"
            val cookies = WebCookie.getAllCookie(domain)
            for (text in cookies) {
                val eindex = text.indexOf("=")
                // Entries with no '=' or with '=' as the last character are skipped. The split is
                // at the first '=', so "a=b=c" gives key "a" and value "b=c".
                if (-1 == eindex || eindex == text.length - 1) continue

                val key = text.substring(0, eindex).trim()
                val value = text.substring(eindex + 1).trim()

                // Entries that are blank after trimming are dropped too: " bi = " gives the value
                // "", so it is skipped.
                if (key.isNotBlank() && value.isNotBlank()) {
                    val cookie = Cookie.Builder()
                        .domain(uri.host!!)
                        .path("/")
                        .name(key)
                        .value(value)
                        .build()
                    cookieHandler.add(cookie)
                }
            }
        }

    }

	/**
	 * The callbacks run on OkHttp's dispatcher thread, not on the caller's thread. A result of
	 * true only means that the call was queued.
	 */
	override fun start(): Boolean {
		prepare()
		Logger.d("down pdf start $path")
		val request = Request.Builder()
			.url(path)
            .addHeader("Referer", appContext().manabiHost.toString())
            .build()
		client.newCall(request).enqueue(this)
		return true
	}

	override fun onFailure(call: Call, e: IOException) {
		Logger.e(e, "download pdf failed")
		finish(false)
	}

	override fun onResponse(call: Call, response: Response) {
		Logger.d("download pdf done")
		// A missing body leaves data null. An error status leaves data null and finishes with
		// false.
		val ok = response.isSuccessful
		data = if (ok) response.body?.bytes() else null
		response.close()
		finish(ok)
	}

    var data: ByteArray? = null
}
