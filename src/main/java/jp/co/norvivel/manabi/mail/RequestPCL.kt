/*
 * Asks the server's M2ApiServlet for the MN_MYPAGE_A018GETINCENTIVENOTICE result for the user's
 * grade, and stores in appContext().pclFinish whether its itemList is null or missing. start
 * copies every web cookie into this instance's jar, posts the form and returns true. The anonymous
 * callback reads the reply on OkHttp's thread and calls finish(true) only when a second JSON value
 * could be read.
 */
package jp.co.norvivel.manabi.mail

import android.app.Activity
import com.orhanobut.logger.Logger
import java.io.IOException
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray

class RequestPCL(callback: RequestCallback, activity: Activity) : BaseRequest(callback, activity) {

    val cookieHandler = CookieHandler()
    var client: OkHttpClient

    init {
        val client = OkHttpClient.Builder()
        client.cookieJar(cookieHandler)

        this.client = client.build()
    }

    override fun start(): Boolean {
        val formBody = FormBody.Builder()
            .add("apiId", "MN_MYPAGE_A018GETINCENTIVENOTICE")
            .add("responseFormat", "JSON")
            .add("charSet", "UTF8")
            .add("cacheFlag", "0")
            .add("params", "{\"grade\":\"" + WebCookie.getDigiGrade() + "\"}")
            .build()

        val cookies = WebCookie.allCookie

        // If the host does not parse, no cookies are added but the request still goes out.
        val url = appContext().manabiHost.toHttpUrlOrNull()

        if (url != null) {
            for (cookieStr in cookies) {
                // Cookie.parse returns null for a string it cannot read or that does not match the
                // host, and those are skipped.
                val cookie = Cookie.parse(url, cookieStr)
                if (cookie != null) {
                    cookieHandler.add(cookie)
                }
            }
        }

        val request = Request.Builder()
                .url(appContext().manabiHost + "m2api-servlet/M2ApiServlet")
                .post(formBody)
                .build()

        Logger.d("request pcl start")

        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                Logger.e(e, "request pcl failed")
                finish(false)
            }

            override fun onResponse(call: Call, response: Response) {
                val responseString = response.body?.string()
                Logger.d("request pcl done " + (responseString ?: ""))

                if (responseString == null) {
                    finish(false)
                }
                else {
                    try {
                        // 応答を[]でくくって配列として解析する
                        val array = JSONArray("[$responseString]")
                        // The reply must hold at least two comma-separated values: a reply like
                        // {...},{"itemList":null} becomes a two-element array, and element 1 sets
                        // pclFinish to true. isNull is also true when itemList is missing.
                        if (array.length() > 1) {
                            val obj = array.getJSONObject(1)
                            appContext().pclFinish = obj.isNull("itemList")

                            finish(true)
                        }
                        else {
                            finish(false)
                        }
                    }
                    catch (e: Throwable) {
                        finish(false)
                    }
                }
            }
        })

        return true
    }
}
