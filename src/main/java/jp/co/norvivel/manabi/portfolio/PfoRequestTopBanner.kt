package jp.co.norvivel.manabi.portfolio

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.portfolio.model.PfoTopBanner
import jp.co.norvivel.manabi.portfolio.model.PfoTopBannerItem
import jp.co.norvivel.manabi.stringOrNull

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class PfoRequestTopBanner(
    callback: RequestCallback,
    activity: Activity?
) : PfoRequest(callback, activity), Callback {

    var pfoTopBannerList: MutableList<PfoTopBannerItem> = mutableListOf()

    override fun start(): Boolean {
        this.prepare()

        val request = Request.Builder()
            .url(appContext().manabiHost + "portfolio/resources/json/config.json")
            .build()
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request portfolio failed")
        this.finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("request portfolio done")

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter = moshi.adapter(PfoTopBanner::class.java)

        // A missing body becomes an empty string, which fails to parse and is reported as failure
        // below.
        val str = response.body?.stringOrNull() ?: ""
        Logger.json(str)

        try {
            val topBanner = adapter.fromJson(str)!!
            // Replace rather than append so a repeated request does not duplicate banners.
            pfoTopBannerList = mutableListOf()
            pfoTopBannerList.addAll(topBanner.banner)
            this.finish(true)
        } catch (e: Throwable) {
            Logger.e(e, "")
            this.finish(false)
        }
    }
}
