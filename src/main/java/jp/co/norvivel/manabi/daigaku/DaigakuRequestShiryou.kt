/*
 * Fetches the shiryo list for one univCode as XML. start loads cookies and enqueues a GET, and
 * onResponse parses the body into shiryos only for HTTP 200, reporting the outcome through finish.
 * parseDaigakuShiryoXML streams the XML with a pull parser, builds a ShiryoItem for each shiryo
 * element and copies the collected list into shiryos at the end. shiryos starts as a default
 * Shiryos and keeps those defaults when the body is blank or holds no items.
 */
package jp.co.norvivel.manabi.daigaku

import android.app.Activity

import com.orhanobut.logger.Logger

import java.io.IOException
import java.io.StringReader
import java.util.ArrayList

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.ShiryoItem
import jp.co.norvivel.manabi.daigaku.model.Shiryos

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class DaigakuRequestShiryou : DaigakuRequest, Callback {

    val univCode: String
    var shiryos: Shiryos = Shiryos()

    constructor(callback: RequestCallback, activity: Activity?, univCode: String) : super(callback, activity) {
        this.univCode = univCode
    }

    override fun start(): Boolean {
        // Runs before the call is enqueued, so the handler already holds the WebCookie entries
        // when the request goes out.
        prepareCookie()
        // univCode is put into the URL string as given, not added through addQueryParameter.
        val baseUrl = appContext().manabiHost + "ops/gutapp/ShiryoViewAction.do?univCode=$univCode"
        val urlBuilder = baseUrl.toHttpUrlOrNull()?.newBuilder()
        val url: String = urlBuilder?.build().toString()

        val request = Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/xml")
                .addHeader("accept-language", "ja-jp")
                .build()
        Logger.d("request daigaku shiryo list info");
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        e?.let { Logger.e(it, "request daigaku shiryo list info failed") }
        finish(false);
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request daigaku shiryo list info done")
        val responseXml = response.body?.string()
        var errorBody = response.code.toString() + "\n"
        for (name in response.headers.names()) {
            errorBody += name + " : " + response.headers.values(name).joinToString(",") + "\n"
        }
        try {
                // Only status 200 leads to parsing; any other status gives finish(false), and a
                // parser exception is caught below with the same result.
                if (response.code == 200) {
                    parseDaigakuShiryoXML(responseXml)
                    finish(true)
                } else {
                    finish(false)
                }
        } catch (ex: Exception) {
            Logger.d(ex)
                finish(false)
        }

    }

    @Throws(IOException::class, XmlPullParserException::class)
    fun parseDaigakuShiryoXML(responseXml: String? ) {
        // A null or blank body returns without touching shiryos, and onResponse still reports
        // finish(true).
        if (responseXml.isNullOrBlank()) return
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        val ins = StringReader(responseXml)
        parser.setInput(ins)

        var eventType = parser.eventType
        var shiryoItem: ShiryoItem? = null
        var itemList = ArrayList<ShiryoItem>()

        loop@ while (eventType != XmlPullParser.END_DOCUMENT) {
            // name is null for events such as TEXT, which is why the second when is wrapped in
            // name?.run.
            val name = parser.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when (name) {
                        // a code element ends the parsing of the document
                        "code" -> {
                            // Breaking here stops parsing, so any shiryo elements after a code
                            // element are not collected.
                            shiryos.status = parser.nextText()
                            break@loop
                        }
                        "shiryo" -> shiryoItem = ShiryoItem()
                    }

                    // A shiryo_* field seen before any shiryo start tag is dropped, because
                    // shiryoItem is still null then.
                    name?.run {
                        when (name) {
                            "shiryo_code" -> shiryoItem?.shiryoCode = parser.nextText()
                            "shiryo_name" -> shiryoItem?.shiryoName = parser.nextText()
                            "shiryo_type_cd" -> shiryoItem?.shiryoTypeCd = parser.nextText()
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    if ("shiryo" == name && shiryoItem != null) {
                        itemList.add(shiryoItem)
                    }
                }
            }
            // After nextText the parser sits on that element's end tag, so next moves past it
            // instead of rereading its text.
            eventType = parser.next()
        }
        // With at least one item, status, univCode and the list are set together. With none,
        // shiryos keeps the status set by a code element, or its defaults.
        if (itemList.isNotEmpty()) {
            shiryos.status = "0"
            shiryos.univCode = univCode
            shiryos.shiryoList = itemList.toTypedArray()
        }
    }
}
