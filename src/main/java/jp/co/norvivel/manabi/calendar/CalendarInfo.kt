/*
 * Fetches calendar event data over HTTP and stores the parsed result in calendarEventInfo. start
 * builds the URL and enqueues the call with this object as the OkHttp callback, so the results
 * arrive later on an OkHttp thread. Each outcome calls finish exactly once: false for a network
 * failure, an unreadable body, a non-200 status or a parse error, and true only after a successful
 * parse. Callers should read responseCode and calendarEventInfo only after finish has run.
 */
package jp.co.norvivel.manabi.calendar

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.calendar.model.CalendarEventInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class CalendarInfo(
    callback: RequestCallback = NoCallback,
    activity: Activity? = null,
    val univDispCount: Int = 0
) :
    CalendarRequest(callback, activity), Callback {

    var responseCode = 0
    var calendarEventInfo: CalendarEventInfo? = null

    override fun start(): Boolean {
        prepareCookie()
        Logger.d("request calendar info start")
        val uri1 = "${appContext().manabiHost}mdapi/public/calendar"
        val uri2 = "${appContext().manabiHost}mdapi/public/calendar?univDispCount=$univDispCount"
        // The query parameter is added only for a positive count; zero or a negative count
        // requests the plain endpoint.
        val uri = if (univDispCount > 0) uri2 else uri1

        val request = Request.Builder()
            .url(uri)
            .addHeader("Content-Type", "application/json")
            .addHeader("accept-language", "ja-jp")
            .build()
        // Asynchronous; start returns true as soon as the request is queued, not when it
        // completes.
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request calendar info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("get calendar info done")

        val info1 = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build().adapter(CalendarEventInfo::class.java)

        val b = response.body
        val s = try {
            b?.string()
        } catch (e: IOException) {
            Logger.e(e, "")
            finish(false)
            return
        }

        fun subInfo1() {
            // The !! operators throw when the body is null or the JSON decodes to null, and the
            // catch below turns that into finish(false).
            calendarEventInfo = info1.fromJson(s!!)!!
        }
        try {
            responseCode = response.code
            // An empty instance is set before the status check, so after a non-200 status or a
            // failed parse the field holds this default rather than an earlier result.
            calendarEventInfo = CalendarEventInfo()
            when (responseCode) {
                200 -> subInfo1()
                else -> {
                    finish(false)
                    return
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "")
            finish(false)
            return
        }
        finish(true)
    }
}
