/*
 * Marks one mail as read by sending a GET to update-message with the item's anaId, reusing the
 * parent's client and cookie jar but not its start checks or request counter. The reply is only
 * logged: any HTTP response, whatever its status, ends in finish(true), and only a transport
 * failure reports an error.
 */
package jp.co.norvivel.manabi.mail

import com.orhanobut.logger.Logger
import java.io.IOException
import jp.co.norvivel.manabi.AWSLog
import jp.co.norvivel.manabi.LogId
import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.appContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Mailの既読化
 */
class RequsetMailSetRead(var item: MailItem): RequestMailGet(NoCallback, null) {

    override fun start(): Boolean {
        setupCookies()

        val url = appContext().manabiHost + "mdapi/public/update-message?anaId=" + item.anaId
        val request = Request.Builder().url(url).build()

        Logger.d("set mail read start ")

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e(e, "set mail read failed")
                AWSLog.error(LogId.MessageSetReadFailed)
                finish(false)
            }

            override fun onResponse(call: Call, response: Response) {
                Logger.d("set mail read done")
                Logger.json(response.body?.string())
                finish(true)
            }
        })

        return true
    }
}
