/*
 * Adds one material code to the cart with a GET to ShiryoCartAddAction.do and reads the outcome
 * from the XML reply. start calls prepareCookie first, then enqueues the call with this object as
 * the OkHttp callback. On a 200 reply, onResponse copies each Set-Cookie header into the WebView's
 * CookieManager, stores the text of the first code element in status, and calls finish(true). A
 * failed call, another status code or an exception leads to finish(false).
 */
package jp.co.norvivel.manabi.daigaku

import android.app.Activity
import android.webkit.CookieManager

import com.orhanobut.logger.Logger

import java.io.IOException
import java.io.StringReader

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * 資料（大学コード,資料コード を "_" 区切り）を取り寄せリスト（カート）に追加する
 * status: "0" 追加成功, "2" 上限超過, それ以外 エラー
 */
class DaigakuSendShiryou(
    callback: RequestCallback,
    activity: Activity?,
    private val dataItem: String,
    val univCode: String
) : DaigakuRequest(callback, activity), Callback {

    var status: String = ""

    override fun start(): Boolean {
        // 取り寄せリストのcookieを送る
        prepareCookie()
        val urlBuilder = (appContext().manabiHost + "ops/gutapp/ShiryoCartAddAction.do").toHttpUrlOrNull()?.newBuilder()
        // addQueryParameter encodes the value, so the "_"-joined codes are sent as one shiryoCd
        // parameter.
        urlBuilder?.addQueryParameter("shiryoCd", dataItem)
        val url: String = urlBuilder?.build().toString()

        val request = Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/xml")
                .addHeader("accept-language", "ja-jp")
                .build()
        Logger.d("request daigaku shiryo add")
        // enqueue returns at once and the reply arrives on an OkHttp thread, so returning true
        // only means the call was queued.
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request daigaku shiryo add failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request daigaku shiryo add done")
        try {
            // status stays "" when the body is empty or has no code element, yet finish(true)
            // still runs, so callers need to read status as well as success.
            if (response.code == 200) {
                // 更新された取り寄せリストのcookieをWebViewへ渡す（ゲストのカートはこのcookieだけが持つ）
                response.headers("Set-Cookie").forEach { CookieManager.getInstance().setCookie(appContext().manabiHost, it) }
                parseStatus(response.body?.string())
                finish(true)
            } else {
                finish(false)
            }
        } catch (ex: Exception) {
            Logger.d(ex)
            finish(false)
        } finally {
            // Closing in finally releases the response on every path, including the exception
            // path.
            response.close()
        }
    }

    // <code>の値を結果ステータスとする
    private fun parseStatus(responseXml: String?) {
        if (responseXml.isNullOrBlank()) return
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(StringReader(responseXml))
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Takes the first code start tag found anywhere in the document. nextText returns its
            // text and parsing stops there.
            if (eventType == XmlPullParser.START_TAG && parser.name == "code") {
                status = parser.nextText()
                return
            }
            eventType = parser.next()
        }
    }
}
