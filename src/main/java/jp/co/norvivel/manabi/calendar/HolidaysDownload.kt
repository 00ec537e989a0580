/*
 * Fetches the public-holiday list as JSON from the app host and parses it into Holiday objects.
 * start() queues an asynchronous GET on the client inherited from CalendarRequest, and OkHttp then
 * calls onFailure or onResponse on its own thread. Each path ends in a finish call, which passes
 * true only for a 200 response whose body parses. Callers read holidayListInfo once finish has
 * reported.
 */
package jp.co.norvivel.manabi.calendar

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.calendar.model.Holiday
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class HolidaysDownload (callback : RequestCallback = NoCallback, activity: Activity? = null) : CalendarRequest(callback, activity), Callback
{

    // Null until a response reaches parsing; if parsing throws, it is left as the empty list set
    // just before.
    var holidayListInfo : List<Holiday>? = null


    // request start.
    override fun start() : Boolean
    {
        Logger.d("download calendar holidays start")
        // URL create
        val url = appContext().manabiHost + "member/data/publicHoliday.json"
        // prepare http request
        val request = Request.Builder().url(url).addHeader("accept-language", "ja-jp").build()
        // request async.
        client.newCall(request).enqueue(this)
        // True means only that the call was queued; the outcome arrives later through finish.
        return true
    }


    override fun onFailure(call: Call, e: IOException)
    {
        Logger.e(e, "download calendar holidays failed")
        // HTTP通信の失敗時は異常ステートで完了処理
        finish(false)
    }

    override fun onResponse(call: Call, response: Response)
    {
        Logger.d("download calendar holidays done")

        try{
            // The body is read before the status check, so it is consumed even on a non-200
            // response.
            val body = response.body?.string()
            // 200ステータス
            if (response.code != 200) {
                // 異常ステートで完了処理
                finish(false)
                return
            }

            // jsonをデータクラスにカスタムコンバート
            val moshi   : Moshi     = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val adapter : JsonAdapter<List<Holiday>> = moshi.adapter(Types.newParameterizedType(List::class.java, Holiday::class.java))

            holidayListInfo = emptyList()
            // A missing body or a null parse result throws here and ends in the catch as a
            // failure.
            holidayListInfo = adapter.fromJson(body)!!

        }catch(e :Exception){
            Logger.e(e, "check programs failed")
            // 異常ステートで完了処理
            finish(false)
            return
        }
        // 正常ステートで完了処理
        finish(true)
    }
}
