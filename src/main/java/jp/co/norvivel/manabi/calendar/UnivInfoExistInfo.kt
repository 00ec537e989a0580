/*
 * Asks the app host's M2ApiServlet whether university information exists for a list of university
 * codes, sending all request data as URL query parameters on a GET. start() prepares cookies,
 * builds a JSON params object from fixed flags and the optional univCode array, and queues the
 * call, after which OkHttp calls onFailure or onResponse. onResponse reads resultCode from the
 * JSON object at the start of the body, then parses the text after that object. It parses into
 * univExistInfo when the code is 0 and into univExistErrInfo otherwise. It finishes with true only
 * for code 0 with no exception.
 */
package jp.co.norvivel.manabi.calendar

import android.app.Activity
import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.calendar.model.UnivExistInfo
import jp.co.norvivel.manabi.calendar.model.UnivInfoExitResponseErrorInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

class UnivInfoExistInfo(
    callback : RequestCallback = NoCallback,
    // 大学コードリスト
    private val univCdList: List<String>,
    activity: Activity? = null) : CalendarRequest(callback, activity), Callback
{
    // レスポンス結果
    var univExistInfo: UnivExistInfo = UnivExistInfo()
    // Replaced only when resultCode is not 0 and text follows the leading object; otherwise it
    // keeps its previous value.
    var univExistErrInfo: UnivInfoExitResponseErrorInfo = UnivInfoExitResponseErrorInfo()
    // APIの結果コード
    var resultCode : String = ""

    // リクエストスタート
    override fun start() : Boolean
    {
        // cookieを準備する
        prepareCookie()
        // URL create
        val url = appContext().manabiHost + "m2api-servlet/M2ApiServlet"


        // URL パラメータ
        var url_wrapper: HttpUrl? = url.toHttpUrlOrNull()
        // If the host URL does not parse, builder is null, every addQueryParameter call below is
        // skipped and url_wrapper ends up null.
        var builder = url_wrapper?.newBuilder()
        // リクエスト情報
        builder?.addQueryParameter( "apiId", "MN_UNIV_A001GETUNIVINFOEXIST" )
        // キャッシュフラグ
        builder?.addQueryParameter( "cacheFlag", "0" )
        // レスポンスフォーマット
        builder?.addQueryParameter( "responceFormat", "JSON" )
        // 文字セット
        builder?.addQueryParameter( "charSet", "UTF8" )
        // パラメータ部分を作成
        val params = JSONObject()
        // リクエストフラグ
        params.put("requestFlag", "001111")
        // お知らせ件数
        params.put("newInfo1GetNum", "1")
        // 最新情報の件数
        params.put("newInfo2GetNum", "1")

        // An empty list leaves univCode out of params entirely rather than sending an empty array.
        if(univCdList.isNotEmpty()) {
            // 大学コード
            val unicCode = JSONArray()
            univCdList.forEach { issueDetectedUniv ->
                unicCode.put(issueDetectedUniv)
            }
            // For codes A and B, params serialises to roughly
            // {"requestFlag":"001111",...,"univCode":["A","B"]}, which addQueryParameter then
            // percent-encodes as one value.
            params.put("univCode", unicCode)
        }


        // 本体書き込み
        builder?.addQueryParameter( "params", params.toString() )

        url_wrapper = builder?.build()

        // prepare http request
        val request = Request.Builder().url(url_wrapper.toString()).addHeader("accept-language", "ja-jp").build()
        Logger.d("request univinfo exist info")
        // request async.
        client.newCall(request).enqueue(this)
        // True means only that the call was queued; the result arrives through finish.
        return true
    }

    override fun onFailure(call: Call, e: IOException)
    {
        Logger.e(e, "request univinfo exist failed")
        // HTTP通信の失敗時は異常ステートで完了処理
        finish(false)
    }

    override fun onResponse(call: Call, response: Response)
    {
        Logger.d("request univinfo exist done")
        // 2)textをJSONレスポンスオブジェクト化
        // 大学情報取得結果カスタムクラスへ変換
        val univExistInfoAdapter :  JsonAdapter<UnivExistInfo> = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(UnivExistInfo::class.java)
        val univExistErrAdapter :  JsonAdapter<UnivInfoExitResponseErrorInfo> = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(UnivInfoExitResponseErrorInfo::class.java)

        try {
        val json            = response.body?.string()
        // A body that is not a JSON object carrying resultCode throws here and ends in the catch
        // as a failure.
        resultCode = JSONObject(json).getString("resultCode")
        // 1つ目の}のindexを取得
        val lastIndex = json?.indexOf("}")
        // 1つ目の } の2文字後以降を取り出す
        val reStr = json?.substring(minOf(lastIndex!!+2, json.length))

            // Any resultCode other than the string 0 counts as an API error.
            when(resultCode) {
                "0" ->{
                        // A blank remainder leaves univExistInfo unchanged but still finishes with
                        // true.
                        if(reStr?.trim()?.isNotBlank() == true) {
                        univExistInfo = univExistInfoAdapter.fromJson(reStr)!!
                    }
                }
                else -> {
                    if(reStr?.trim()?.isNotBlank() == true){
                        univExistErrInfo = univExistErrAdapter.fromJson(reStr)!!
                    }
                    // The return skips the finish(true) after the try, so only this failure is
                    // reported.
                    finish(false)
                    return
                }
            }
        } catch(e:Exception) {
            // Any exception from reading, slicing or parsing ends as a failure, and resultCode
            // keeps any value already read.
            finish(false)
            return
        }
        finish(true)
    }
}
