/*
 * Fetches the mail list from the server and stores it in appMail().mails. start checks the session
 * and the mail setting, loads cookies into the client's jar and posts an empty JSON object; OkHttp
 * then calls onFailure or onResponse on its own thread. onResponse parses the list, rewrites each
 * date and title, and posts the list swap to the main thread, where a shared counter lets only the
 * newest request's result land. Each path ends in one finish call.
 */
package jp.co.norvivel.manabi.mail

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.text.HtmlCompat
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import jp.co.norvivel.manabi.AWSLog
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.LogId
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appMail
import jp.co.norvivel.manabi.mediaTypeJson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * メール一覧の取得
 */
open class RequestMailGet(callback: RequestCallback, activity: Activity?, var senderType: Int = 0): BaseRequest(callback, activity), Callback {

    /**
     * Serves as the client's cookie jar, so cookies added by setupCookies are sent with this
     * instance's calls.
     */
    var cookieHandler = CookieHandler()
    var client: OkHttpClient
    /**
     * Ticket from latestRequestNo taken when start sends; zero until then.
     */
    private var requestNo = 0

    companion object {
        /**
         * Shared by every instance and subclass; each start that sends takes the next value.
         */
        private val latestRequestNo = AtomicInteger(0)
    }

    init {
        val client = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
        client.cookieJar(cookieHandler)
        this.client = client.build()
    }

    /**
     * Copies each listed cookie's current value from WebCookie into the jar, scoped to the whole
     * domain at path "/"; it must run before a call is enqueued.
     */
    fun setupCookies() {
        var webCookies = arrayOf("fnssso_https_key", "mnv_dat", "fnssso_http_key",
                "bi", "daihyo_code", "msgCtlFlg", "fnssso_https_sessionkey", "fnssso_https_key_sessionkey", "mana_fsk")
        for (cookieName in webCookies) {
            val cookie = Cookie.Builder().domain("norvivel.ne.jp").path("/")
                    .name(cookieName).value(WebCookie.getCookie(cookieName)).build()
            cookieHandler.add(cookie)
        }

    }

    override fun start(): Boolean {
        super.start()

        if (WebCookie.fnsssoSessionKey == "") {
            return false
        }
        if (!Common.showMail()) {
            Logger.d("account not show mail")
            return false
        }

        setupCookies()

        val json = "{}"
        val body = RequestBody.create(mediaTypeJson, json)

        Logger.d("get mail start")

        val url = appContext().manabiHost + "mdapi/public/get-message/search"
        val request = Request.Builder().url(url).post(body).build()
        // Taken before enqueue so the reply can tell whether it is still the newest: if two starts
        // get 1 and 2, the reply to 1 finds 2 in the counter and leaves the list alone.
        requestNo = latestRequestNo.incrementAndGet()
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "get mail failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("get mail done")

        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
        val type = Types.newParameterizedType(MutableList::class.java, MailItem::class.java)
        val adapter = moshi.adapter<MutableList<MailItem>>(type)

        try {
            // A null body or a JSON null throws here and ends in the catch with finish(false).
            var objects = adapter.fromJson(response.body!!.string())!!

            for (e in objects) {
                // Keeps the part before T and turns its month and day into 月/日 text without
                // leading zeros, e.g. month 04 and day 05 give 4月5日; a date lacking two dashes
                // throws and fails the whole response.
                val rptn = e.rptnDate.split("T")[0]
                val dateSplit = rptn.split("-")
                e.rptnDate = dateSplit[1].toInt().toString() + "月" + dateSplit[2].toInt().toString() + "日"

                e.titleHtml = HtmlCompat.fromHtml(e.titl, HtmlCompat.FROM_HTML_MODE_COMPACT)
            }

            // senderType 1 keeps only senderCtg "1" and 2 keeps every other category. Any other
            // value keeps the full list. The list is replaced on the main thread, ahead of the
            // callback that tells the screen's adapter.
            Handler(Looper.getMainLooper()).post {
                if (requestNo != latestRequestNo.get()) {
                    // A newer request has been started; its result replaces the list.
                }
                else if (senderType == 1) {
                    appMail().mails = objects.filter{e -> e.senderCtg == "1"} as MutableList<MailItem>
                }
                else if (senderType == 2) {
                    appMail().mails = objects.filter { e -> e.senderCtg != "1" } as MutableList<MailItem>
                }
                else {
                    appMail().mails = objects
                }
            }

        } catch (e: Exception) {
            // Any parse or format error drops the whole list, and the return keeps finish(true)
            // from also running.
            Logger.e(e, "")
            AWSLog.error(LogId.MessageGetFailed)
            finish(false)
            return
        }

        finish(true)
    }
}
