/*
 * Logs a user in with two chained asynchronous form POSTs that share one OkHttpClient and one
 * cookie jar. start normalises the user id and calls prepare, which builds the client with a
 * network interceptor that raises semiSuccess whenever a request reaches a judgement servlet.
 * step1 then posts the credentials to the manabi host and scrapes the usr_name value from the
 * returned page into username2. step2 posts username2 to the portal login, and checkSuccess counts
 * it as a login only when semiSuccess is set and a member_type_key cookie has a value. Outcomes go
 * through handleSuccess or handleFailed, which store the refresh time or failedReason before
 * calling finish.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import com.orhanobut.logger.Logger
import java.io.IOException
import java.util.Locale
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

open class RequestLogin(
        callback: RequestCallback,
        userId: String,
        pwd: String,
        activity: Activity?
) : BaseRequest(callback, activity) {

    /**
     * Set only by prepare, so prepare must run before step1 or step2 touches it.
     */
    lateinit var client: OkHttpClient
    /**
     * Written by the interceptor on OkHttp's threads and reset to false by prepare.
     */
    var semiSuccess: Boolean = false
    var username: String = userId
    /**
     * The name echoed back by the step1 page; step2 posts this instead of the typed username.
     */
    var username2: String = ""
    var password: String = pwd
    var cookieHandler: CookieHandler = CookieHandler()
    /**
     * Stays None unless handleFailed records a reason before finish(false).
     */
    var failedReason: FailedReason = FailedReason.None

    fun prepare() {
        val builder = OkHttpClient.Builder().apply {
            cookieJar(cookieHandler)
            // Reaching either judgement servlet means the credentials were accepted
            addNetworkInterceptor(object: Interceptor {
                // A network interceptor sees every hop, including redirects the client follows
                // itself, so a redirect to a servlet during step2 is enough to set the flag.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val req = chain.request()
                    if (req.url.toString().contains("/DigiIdJudgeMentServlet")) {
                        semiSuccess = true
                    }
                    if (req.url.toString().contains("/IdJudgeMentServlet")) {
                        semiSuccess = true
                    }
                    return chain.proceed(req)
                }
            })
        }
        client = builder.build()
        // Reset after building so a second prepare on the same object starts unflagged.
        semiSuccess = false
    }

    fun checkSuccess(): Boolean {
        if (!semiSuccess) return false
        // An empty cookie value is treated the same as a missing cookie.
        if (cookieHandler.getValue("member_type_key") == "") {
            Logger.e("no member_type_key")
            return false
        }
        return true
    }

    override fun start(): Boolean {
        // Only ids without "@" are touched: "Sassi01" becomes "SASSI01", while an e-mail address
        // keeps its case.
        if (!username.contains("@")) {
            if (username.lowercase(Locale.getDefault()).startsWith("sassi")) {
                username = username.uppercase(Locale.getDefault())
            }
        }
        prepare()
        step1()
        return true
    }

    fun step1() {
        // The two list cookies are only seeded when no login id is stored or it matches this user;
        // otherwise the jar starts without them.
        if (appStorage().getLoginId() == "" || username == appStorage().getLoginId()) {
            val cartC = Cookie.Builder().domain("portal.example").name("manabi-shiryolist").path("/").value(WebCookie.getCart()).build()
            cookieHandler.add(cartC)
            val sgC = Cookie.Builder().domain("portal.example").name("manabi-sg-shiryolist").path("/").value(WebCookie.getSgShiryolist()).build()
            cookieHandler.add(sgC)
        }

        val body = FormBody.Builder()
                .add("usr_name", username)
                .add("usr_password", password)
                .build()

        val request = Request.Builder()
                .url(appContext().manabiHost +  "wi/gy1/login")
                .post(body)
                .build()

        // Callbacks run on an OkHttp worker thread, so finish is reached off the main thread on
        // this path.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e(e, "")
                handleFailed(FailedReason.NetError)
            }

            override fun onResponse(call: Call, response: Response) {
                val html: String = response.body!!.string()
                // A page with this marker text ends in FirstLogin before any parsing.
                if (html.contains("初期登録")) {
                    handleFailed(FailedReason.FirstLogin)
                    return
                }
                // Pick the value attribute of the usr_name input from the returned page
                val start = html.indexOf(" name=\"usr_name\" ", 0)
                if (-1 == start) {
                    handleFailed(FailedReason.PageError)
                    return
                }
                // 17 is the length of ` name="usr_name" ` and 7 that of `value="`; for `
                // name="usr_name" value="ab12"` the search starts at 17, the value begins at 24
                // and username2 becomes "ab12".
                val nameIndex = html.indexOf("value=\"", start+17)
                if (-1 == nameIndex) {
                    handleFailed(FailedReason.PageError)
                    return
                }
                val endIndex = html.indexOf("\"", nameIndex+7)
                if (-1 == endIndex) {
                    handleFailed(FailedReason.PageError)
                    return
                }

                username2 = html.substring(nameIndex+7, endIndex)
                step2()
            }
        })

    }

    fun step2() {
        val body = FormBody.Builder()
                .add("usr_name", username2)
                .add("usr_password", password)
                .add("next", appContext().manabiHost +  "wi/gy1/auth/DigiIdJudgeMentServlet")
                .add("psvflag", "1")
                .add("site_id", "C060")
                .add("psv_site_id", "kdm")
                .add("service_code", "MANAVISION")
                .build()

        // A non-blank webEnv switches the request to the test login host.
        val host = if (appStorage().webEnv.isNotBlank()) "login-test" else "login"
        val request = Request.Builder()
                .url("https://" + host + ".portal.example/mnv/login")
                .post(body)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The call can still count as a login even though it failed, provided the
                // interceptor already saw a servlet and the member cookie was stored.
                if (checkSuccess()) {
                    handleSuccess()
                } else {
                    Logger.e(e, "")
                    handleFailed(FailedReason.NetError)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (checkSuccess()) {
                    // The body is not needed on success, so it is closed unread to release the
                    // connection.
                    response.close()
                    handleSuccess()
                } else {
                    val html: String = response.body!!.string()
                    if (html.contains("ロックはおよそ２４時間後に解除されますので")) {
                        handleFailed(FailedReason.AccountLock)
                    } else if (semiSuccess) {
                        handleFailed(FailedReason.NotMatch)
                    } else {
                        handleFailed(FailedReason.NotMatch)
                    }
                }
            }
        })
    }

    /**
     * Stores the current time as the refresh time, then reports success; it runs on the OkHttp
     * callback thread.
     */
    private fun handleSuccess() {
        appStorage().apply {
            setLoginRefreshTime(System.currentTimeMillis())
        }
        finish(true)
    }

    private fun handleFailed(reason: FailedReason) {
        failedReason = reason
        finish(false)
    }
}
