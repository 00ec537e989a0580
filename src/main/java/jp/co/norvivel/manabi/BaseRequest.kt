package jp.co.norvivel.manabi

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody

/**
 * 通信処理の基底クラス
 * execute() で start() を呼び、終わったら finish(success) で callback.response(this) をメインスレッドで返す。
 * start() が false (通信を始めなかった) ときは callback を呼ばず、execute() が false を返す。
 */
open class BaseRequest(val callback: RequestCallback, val activity: Activity?) {

    var success = false
        private set

    open fun start(): Boolean {
        return true
    }

    fun execute(): Boolean {
        return start()
    }

    fun finish(success: Boolean) {
        this.success = success
        Handler(Looper.getMainLooper()).post { callback.response(this) }
    }
}

val mediaTypeJson = "application/json; charset=utf-8".toMediaTypeOrNull()

/** The body as text, or null when reading it fails, so the request can still finish(false). */
fun ResponseBody.stringOrNull(): String? = try { string() } catch (e: IOException) { null }
