package jp.co.norvivel.manabi.portfolio

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoCampusDict

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class PfoRequestUgCampus(
    callback: RequestCallback = NoCallback,
    activity: Activity? = null
) : PfoRequest(callback, activity), Callback {

    override fun start(): Boolean {
        this.prepare()

        Logger.d("request campus list start")

        val request = Request.Builder()
            .url(appContext().manabiHost + "z/nf/daigaku/json/ug_campus_list.json")
            .build()
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request campus list failed")
        this.finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("get campus list done")

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter = moshi.adapter(PfoCampusDict::class.java)

        try {
            // The result goes to the shared pfoContext, not this request. If parsing fails, campus
            // keeps its old value; if setup() throws, campus is already replaced but finish(false)
            // is still reported.
            pfoContext().campus = response.use { adapter.fromJson(it.body!!.source())!! }
            pfoContext().campus?.setup()
        } catch (e: Exception) {
            Logger.e(e, "")
            this.finish(false)
            return
        }
        this.finish(true)

    }
}
