/*
 * Handles logging out of the web site and the SNS service and keeps WebView cookies in step.
 * sendLogoutToServer copies the site's WebView cookies into a CookieHandler that serves as
 * OkHttp's cookie jar. With an SNS provider id set, it only calls the SNS logout API; otherwise it
 * first fires an async GET to the site logout page and then calls the API. TaskSnsLogoutApi posts
 * the app id and session id in the background, parses the JSON with Moshi, and clears stored SNS
 * state only on a success code. refreshCookie rewrites WebView cookies from a CookieHandler, while
 * logout wipes them except the two shiryolist cookies.
 */
package jp.co.norvivel.manabi.home

import android.os.AsyncTask
import android.webkit.CookieManager

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity
import cz.msebera.android.httpclient.client.methods.HttpPost
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder
import cz.msebera.android.httpclient.message.BasicNameValuePair

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appMail
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.home.model.ApiSnsLogoutResponseResult
import jp.co.norvivel.manabi.home.model.SnsLoginInfo

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Holds the most recently started SNS logout task; each TaskSnsLogoutApi call replaces it.
 */
var taskSnsLogout: AsyncTask<Void, Void, ApiSnsLogoutResponseResult>? = null

fun sendLogoutToServer() {
    val builder = OkHttpClient.Builder()
    val handler = CookieHandler()
    builder.cookieJar(handler)

    // With no cookie string, the function returns before any request, including the SNS logout.
    val cookie = CookieManager.getInstance().getCookie(".studyportal.example") ?: return
    try {
        for (item in cookie.split(";")) {
            val i = item.indexOf("=")
            // Skips pieces with no '=' or nothing after it, like "flag" or "a="; splitting at the
            // first '=' turns "k=a=b" into name k and value "a=b".
            if (i == -1 || i == item.length - 1) continue
            val name = item.substring(0, i).trim()
            val value = item.substring(i + 1).trim()
            handler.add(Cookie.Builder().domain("studyportal.example").path("/").name(name).value(value).build())
        }
    } catch (e: Exception) {
        Logger.e(e, "")
        // Any parse failure aborts the whole logout, SNS call included.
        return
    }

    // With an SNS provider set, the site logout request is never sent.
    if (appContext().snsProviderId.isNotBlank()) {
        TaskSnsLogoutApi()
        return
    }

    val host = if (appStorage().webEnv.isNotBlank()) "login-test" else "login"
    // enqueue does not block, so the SNS logout below starts without waiting for this response.
    builder.build().newCall(Request.Builder().url("https://" + host + ".studyportal.example/mnv/logout").build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Logger.d("server log out failed")
        }

        override fun onResponse(call: Call, response: Response) {
            Logger.d("server log out success")
            response.close()
        }
    })

    TaskSnsLogoutApi()
}

fun TaskSnsLogoutApi() {
    Logger.d("snsLogout Api start")

    taskSnsLogout = object : AsyncTask<Void, Void, ApiSnsLogoutResponseResult>() {
        override fun doInBackground(vararg params: Void?): ApiSnsLogoutResponseResult {

            // Returned unchanged if the request or parsing throws, so onPostExecute receives this
            // default instead of null.
            var response = ApiSnsLogoutResponseResult()
            try {
                val url = appContext().snsAuthHost + "appapi/logout"
                val appStorage = appStorage()
                val request = appStorage.getSnsLoginInfo()
                val nvps = ArrayList<BasicNameValuePair>()
                nvps.add(BasicNameValuePair("app_id", request.appId))
                nvps.add(BasicNameValuePair("sessionid", request.sessionId))
                val client = HttpClientBuilder.create().build()
                val post = HttpPost(url)
                try {
                    // An encoding failure is only logged, and the post is then sent without a
                    // body.
                    post.entity = UrlEncodedFormEntity(nvps, "UTF-8")
                } catch (err: UnsupportedEncodingException) {
                    Logger.e(err, "snsLogout Api error")
                    err.printStackTrace()
                }
                if (client != null) {
                    client.use { client.execute(post).use { httpResponse ->
                    val out = ByteArrayOutputStream()
                    httpResponse.entity.writeTo(out)
                    val resultJson = out.toString()
                    // A null parse result throws at !!, which the outer catch turns into the
                    // default response.
                    response = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                            .adapter<ApiSnsLogoutResponseResult>(ApiSnsLogoutResponseResult::class.java).fromJson(resultJson)!!
                    } }
                }
            } catch (err: Exception) {
                Logger.e(err, "snsLogout Api error")
                err.printStackTrace()
            }
            return response
        }

        override fun onPostExecute(result: ApiSnsLogoutResponseResult?) {
            super.onPostExecute(result)
            val response = result

            // Any other code leaves snsProviderId set, so a later sendLogoutToServer again takes
            // the SNS-only path.
            if (response?.resultcode == "LOGOUT0000") {
                Logger.d("snsLogout Api done")
                appContext().snsProviderId = ""
                appContext().snsLoginNonce = ""
                appStorage().setSnsLoginInfo(SnsLoginInfo())
            } else {
                Logger.d("snsLogout Api Check Error ${response?.resultcode}")
            }
        }
    }
    taskSnsLogout?.execute()
}


fun refreshCookie(cookieHandler: CookieHandler) {
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    // Cookies are rewritten inside the callback, so they are applied only after the clear
    // finishes.
    cookieManager.removeAllCookies {
        var log = ""
        var shiryolist = ""
        var sgShiryolist = ""
        var defaultDomain = ""
        cookieHandler.cookieStore.forEach {
            // Removes the secure and httponly attributes from the string handed to CookieManager.
            val value = it.toString().replace("; secure", "").replace("; httponly", "")
            // Cookies whose shiryolist value is the empty quoted string are dropped rather than
            // written back.
            if (value.contains("manabi-shiryolist=\"\";") || value.contains("manabi-sg-shiryolist=\"\";")) {
                // ignore cookie
            } else {
                log += "update cookie: $value\n"
                val domain = if (it.domain.isNotBlank()) it.domain else appContext().manabiDomain
                when {
                    // The two shiryolist cookies are held back and set after all the others; both
                    // use the domain of whichever was seen last.
                    value.contains("manabi-shiryolist=") -> {
                        shiryolist = value
                        defaultDomain = domain
                    }
                    value.contains("manabi-sg-shiryolist") -> {
                        sgShiryolist = value
                        defaultDomain = domain
                    }
                    !value.isBlank() -> cookieManager.setCookie(domain, value)
                }
            }
        }
        if (shiryolist.isNotBlank()) cookieManager.setCookie(defaultDomain, shiryolist)
        if (sgShiryolist.isNotBlank()) cookieManager.setCookie(defaultDomain, sgShiryolist)
        Logger.d(log)
        cookieManager.flush()
    }
    WebCookie.print()
}

/**
 * The user id from the stored SNS login info, null when none is stored.
 */
fun getSASSI(): String? {
    return appStorage().getSnsLoginInfo().userid
}

/**
 * ログイン中のSASSI ID。未ログインなら ""
 */
val SASSI: String
    @JvmName("currentSASSI") get() = getSASSI() ?: ""

fun logout(callback: () -> Unit) {
    // The cart values are read before removeAllCookies wipes them.
    val shiryolist = WebCookie.getCart()
    val sgShiryolist = WebCookie.getSgShiryolist()
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    cookieManager.removeAllCookies {
        if (shiryolist.isNotBlank()) {
            // Written back on the site domain with path /, so the cart survives logout.
            cookieManager.setCookie("studyportal.example", "manabi-shiryolist=$shiryolist; domain=studyportal.example; path=/")
        }
        if (sgShiryolist.isNotBlank()) {
            cookieManager.setCookie("studyportal.example", "manabi-sg-shiryolist=$sgShiryolist; domain=studyportal.example; path=/")
        }
        cookieManager.flush()
        pfoContext().shikenList = arrayOf()
        appMail().clear()
        Common.updateAppBadge()
        Logger.i("logout success")
        // Runs only after cookies are cleared and mail and exam state are reset.
        callback()
    }
}
