package jp.co.norvivel.manabi.portfolio

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.mediaTypeJson
import jp.co.norvivel.manabi.portfolio.model.PfoTopInfo

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

class PfoRequestTopInfo(
    callback: RequestCallback,
    activity: Activity?
) : PfoRequest(callback, activity), Callback {

    /**
     * page and tags are read when start() builds the body, so set them beforehand.
     */
    var page: Int = 1
    var tags: ArrayList<String> = arrayListOf()
    var topInfo: PfoTopInfo? = null

    override fun start(): Boolean {
        this.prepare()

        val param = JSONObject()
        // timelineFlg goes out as the string "1", page as a JSON number.
        param.put("timelineFlg", "1")
        param.put("page", page)
        // The tags key is sent only when non-empty; ["a","b"] becomes [{"tag":"a"},{"tag":"b"}].
        if (!tags.isEmpty())
        {
            val tagArray = JSONArray()
            for (tag in tags) {
                val tagObj = JSONObject()
                tagObj.put("tag", tag)
                tagArray.put(tagObj)
            }
            param.put("tags", tagArray)
        }

        Logger.d(param.toString())
        val paramText = param.toString()
        val body = RequestBody.create(mediaTypeJson, paramText)

        Logger.d("request top info start")

        val request = Request.Builder()
            .url(appContext().manabiHost + "portfolio/services/public/adsTopInfo")
            .post(body)
            .build()
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request top info failed")
        this.finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("get topinfo done")

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter = moshi.adapter(PfoTopInfo::class.java)

        try {
            // A missing body or a JSON null throws via !!, caught below; on failure topInfo keeps
            // its previous value.
            topInfo = response.use { adapter.fromJson(it.body!!.source())!! }
        } catch (e: Exception) {
            this.finish(false)
            return
        }

        this.finish(true)
    }
}
