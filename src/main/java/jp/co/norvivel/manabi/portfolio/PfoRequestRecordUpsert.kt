package jp.co.norvivel.manabi.portfolio

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.AWSLog
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.portfolio.model.PfoRecordUpsert
import jp.co.norvivel.manabi.stringOrNull

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

class PfoRequestRecordUpsert(
    var stdt: PfoRecordUpsert,
    callback: RequestCallback,
    activity: Activity?
) : PfoRequest(callback, activity), Callback {

    var errorMsg: String = ""
    var sendString: String = ""

    override fun start(): Boolean {

        // 入力データ整形
        stdt.stdtRegs.title = stdt.stdtRegs.title.trim().toString().replace("\t", " ")
        stdt.stdtRegs.detail = stdt.stdtRegs.detail.trim().toString().replace("\t", " ")

        // Serialize after the trim above so both the request body and sendString carry the cleaned
        // title and detail; stdt itself is modified.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter = moshi.adapter(PfoRecordUpsert::class.java)
        val json = adapter.toJson(stdt) ?: return false
        // Kept so failed() can log the exact payload that was sent.
        sendString = json

        this.prepare()

        // The record is wrapped under a "stdt" key, giving {"stdt": {...}}.
        val jsonString = "{\"stdt\": " + json + "}"
        val body = RequestBody.create(mediaTypeJson, jsonString)

        Logger.d("upsert record start")

        val request = Request.Builder()
            .url(appContext().manabiHost + "portfolio/services/public/stdtRegs")
            .put(body)
            .build()
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "upsert record failed")
        this.finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("upsert record done")

        val body = response.body?.stringOrNull()
        if (body == null) {
            failed(response, "")
            return
        }

        try {
            val json = JSONObject(body)
            var header = json.getJSONObject("header")
            var resultCode = header?.getInt("resultCode")
            // Only resultCode 0 counts as success. A missing header or resultCode throws and ends
            // in the catch below.
            if (resultCode != null && resultCode == 0) {
                // 成功
                this.finish(true)
            } else {
                // 失敗
                header = json.getJSONObject("header")
                val infoArray = header?.getJSONArray("errorInfo")
                // Only the first errorInfo entry's message is kept; a missing or empty array
                // throws, leaving errorMsg unchanged.
                val info = infoArray?.getJSONObject(0)
                val msg = info?.getString("errorMsg")
                if (msg != null) {
                    errorMsg = msg
                }
                failed(response, body)
            }
        } catch (e: Exception) {
            failed(response, body)
        }
    }

    /**
     * Logs the payload, status code, one "name : v1,v2" line per header and the body under
     * "MPFSave", then reports failure.
     */
    fun failed(response: Response, body:String) {

        var sendInfo = this.sendString + "\n\n " + response.code + "\n"
        response.headers.names().forEach {
            val headers = response.headers.values(it).joinToString(",")
            sendInfo += it + " : " + headers + "\n"
        }
        sendInfo += body
        AWSLog.error("MPFSave", sendInfo)
        this.finish(false)
    }
}
