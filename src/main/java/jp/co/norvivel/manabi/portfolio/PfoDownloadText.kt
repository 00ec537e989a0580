/*
 * Downloads text from the manabi host with OkHttp and keeps the body in resp. The constructor puts
 * the host in front of the given path. start enqueues a GET and returns true at once. OkHttp's
 * callbacks then end the request through finish, which gets true only when a body string was read.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity

import com.orhanobut.logger.Logger

import java.io.IOException

import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.stringOrNull

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class PfoDownloadText(path: String, callback: RequestCallback = NoCallback, activity: Activity? = null, type: String = "0"): PfoRequest(callback, activity), Callback {
	var path = path
	var resp = ""

	init {
		this.path = appContext().manabiHost + this.path
	}

	override fun start() : Boolean {
		prepare()
		Logger.d("down template start $path")
		val req = Request.Builder().url(path).build()
		client.newCall(req).enqueue(this)
		return true
	}

	override fun onFailure(call: Call, e: IOException) {
		Logger.e(e, "download template failed")
		finish(false)
	}

	override fun onResponse(call: Call, response: Response) {
		Logger.d("download template done")
		val body = response.body
		// A non-success status, a null body or an unreadable body all lead to finish(false),
		// leaving resp unchanged.
		if (response.isSuccessful && body != null) {
			val s = body.stringOrNull()
			if (s != null) {
				resp = s
				finish(true)
				return
			}
		}
		finish(false)
	}
}
