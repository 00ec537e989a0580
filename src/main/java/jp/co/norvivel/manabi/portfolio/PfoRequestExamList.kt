/*
 * Fetches the student's exam list. start() posts a fixed JSON body to the stdtRegs service on the
 * app's host and returns at once. OkHttp then calls onFailure or onResponse on its own thread. A
 * parsed list is stored in shikenList before finish(true), so callers should read it only after
 * the callback reports success.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.portfolio.model.PfoExamList
import jp.co.norvivel.manabi.portfolio.model.PfoShiken
import jp.co.norvivel.manabi.stringOrNull
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class PfoRequestExamList(callback: RequestCallback, activity: Activity?)
    : PfoRequest(callback, activity), Callback {
    var shikenList = arrayOf<PfoShiken>()

    override fun start(): Boolean {
        prepare()

        val json = "{\"dispId\":1002, \"getRireki\":1}"
        val requestBody = RequestBody.create(mediaTypeJson, json)
        Logger.d("request exam list start")
        Logger.json(json)
        val request = Request.Builder()
            .url(appContext().manabiHost + "portfolio/services/public/stdtRegs")
            .post(requestBody)
            .build()
        client.newCall(request).enqueue(this)
        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request exam list failed")
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request exam done")

        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter: JsonAdapter<PfoExamList> = moshi.adapter(PfoExamList::class.java)
        // A missing body becomes an empty string, which fails to parse and ends in finish(false).
        val json: String = response.body?.stringOrNull() ?: ""
        Logger.json(json)
        try {
            // A null parse result, a missing stdt or malformed JSON all throw inside this try and
            // end in finish(false), leaving shikenList at its previous value, initially an empty
            // array.
            val examList = jsonAdapter.fromJson(json)!!
            shikenList = examList.stdt!!.shikenList
            finish(true)
        } catch (e: Throwable) {
            Logger.e(e, "")
            finish(false)
        }
    }
}
