/*
 * Downloads the top PR banner XML over OkHttp and turns it into banner items. start picks the URL
 * and queues the call. OkHttp then calls onFailure or onResponse, which fill bannerList from the
 * parsed body and report the outcome through finish(true) or finish(false).
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import com.orhanobut.logger.Logger
import java.io.IOException
import java.io.StringReader
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.ImageLinkItem
import jp.co.norvivel.manabi.home.model.TopPRBannerItem
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class TopPRBannerXmlInfo(callback: RequestCallback, activity: Activity)
    : HomeRequest(callback, activity), Callback{
    /**
     * Replaced on every response. It stays empty when the body is blank or holds no univlist
     * entries.
     */
    var bannerList = mutableListOf<TopPRBannerItem>()

    override fun start(): Boolean {
        // A blank webEnv selects the fixed contents host. Otherwise the relative path is appended
        // directly to manabiHost, which therefore has to end with a slash.
        val baseUrl: String = if (appStorage().webEnv.isBlank()){
            "https://contents.example/op/superbanner/xml/superBanner.xml"
        } else{
            appContext().manabiHost + "op/superbanner/xml/superBanner.xml"
        }

        val url = baseUrl.toHttpUrlOrNull()?.newBuilder()
                ?.build()

        val urlString = url.toString()
        val request = Request.Builder()
                .url(urlString)
                .addHeader("Content-Type", "application/xml")
                .addHeader("accept-language", "ja-jp")
                .build()

        Logger.d("get top PR banner info start")
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, so returning
        // true only means the request was queued.
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "get top PR banner info failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("get top PR banner info done")

        val responseStr = response.body?.string()
        try {
            bannerList = mutableListOf()

            // A 200 response with a blank body still ends in finish(true) with an empty
            // bannerList. A parse exception goes to the catch block and ends in finish(false).
            if (response.code == 200) {
                val list = parseTopPRXMLData(responseStr)
                if (list != null && list.isNotEmpty()) {
                    bannerList.addAll(list!!)
                }

                finish(true)
            } else {
                finish(false)
            }
        } catch (e: Exception) {
            Logger.d(e)

            var log = response.code.toString() + "\n"
            response.headers.names().forEach { key ->
                log += "$key : ${response.headers(key).joinToString(",")}\n"
            }
            finish(false)
        }
    }

    /**
     * Makes one pass over the pull-parser events. A univlist start tag begins a new item, and
     * univcode, univname and jumpurl text fill it. Imagelink texts gather in one list that is
     * cleared at each imagelinks start and copied in at its end tag when non-empty. The univlist
     * end tag appends the item. Example: a univlist with univcode A, and imagelinks holding
     * "x.png" plus an empty link, yields one item with code A and one link.
     */
    private fun parseTopPRXMLData(responseXml: String?): List<TopPRBannerItem>? {
        if (responseXml == null || responseXml!!.isBlank()) {
            return null
        }

        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        parser.setInput(StringReader(responseXml))
        var eventType = parser.eventType
        val itemList = ArrayList<TopPRBannerItem>()
        var univ: TopPRBannerItem? = null
        val list = mutableListOf<ImageLinkItem>()

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            val name = parser.name
            if (XmlPullParser.START_TAG == eventType) {
                if (name == "univlist") {
                    univ = TopPRBannerItem()
                }

                when (name) {
                    "univcode" -> if (univ != null) univ.univcode = parser.nextText()
                    "univname" -> if (univ != null) univ.univname = parser.nextText()
                    "imagelinks" -> list.clear()
                    "imagelink" -> {
                        val item = ImageLinkItem()
                        item.id = parser.getAttributeValue(null, "id")
                        item.imagelink = parser.nextText()
                        if (!item.imagelink.isBlank()) {
                            list.add(item)
                        }
                    }
                    "jumpurl" -> if (univ != null) univ.jumpurl = parser.nextText()
                }
            } else if (XmlPullParser.END_TAG == eventType) {
                if (name == "imagelinks" && list.isNotEmpty() && univ != null) {
                    univ.imagelinks = list.toTypedArray()
                }

                if (name == "univlist" && univ != null) {
                    itemList.add(univ)
                }
            }
            eventType = parser.next()
        }

        return itemList
    }
}
