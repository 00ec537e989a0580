/*
 * Fetches the saved interview answers with a GET request to a host chosen by environment, and
 * parses the JSON reply into interviewResult. start sets cookies, builds the URL and enqueues the
 * call with this object as the OkHttp callback, so onResponse or onFailure runs later on an OkHttp
 * thread. A 200 reply that parses without an exception ends in finish(true). Any other status, a
 * parse exception or a network failure ends in finish(false).
 */
package jp.co.norvivel.manabi.monshin

import android.app.Activity
import com.orhanobut.logger.Logger
import java.io.IOException
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.monshin.model.InterviewData
import jp.co.norvivel.manabi.monshin.model.InterviewRequestResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * スマイルゼミ アンケート情報の取得
 *
 */
class GetInterviewInfo(callback: RequestCallback, activity: Activity?) : MonshinRequest(callback,activity), Callback {
    /**
     * Replaced by a new instance at the start of each 200 reply; if parsing throws partway, it
     * keeps whatever fields were set before the exception.
     */
    var interviewResult = InterviewRequestResult()

    /**
     * リクエスト開始
     * @return true リクエスト続行　false リクエスト不許可
     */
    override fun start():Boolean {
        // cookie設定
        prepareCookie()

        // A blank webEnv selects production, "UT2" or "D6" select the second test host, and any
        // other non-blank value selects the first test host; for example webEnv "D6" gives the
        // test2 URL.
        val requestUrl = if (appStorage().webEnv.isBlank())
            "https://prod.example/v1/interview"
        else if(listOf<String>("UT2","D6").contains(appStorage().webEnv))
            "https://test2.example/v1/interview"
        else
            "https://test.example/v1/interview"

        val url = requestUrl.toHttpUrlOrNull()?.newBuilder()
        val urlStr = url?.run {this.build()}.toString()

        val request = Request.Builder()
                .url(urlStr)
                .addHeader("accept-language", "ja-jp")
                .build()
        Logger.d("request interview info")
        // enqueue is asynchronous, so start returns true before any reply arrives and the result
        // is delivered only through the callbacks.
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.e(e, "request interview info failed")
        // A network-level failure reports finish(false) directly, without building the header text
        // in failed.
        finish(false)
    }


    override fun onResponse(call: Call, response: Response) {
        Logger.d("request interviewinfo done")

        // The body can be read only once, so it is read before the status check and the same
        // string serves both the success and error paths.
        val body = response.body?.string()

        try {
            if (response.code == 200) {
                //正常時
                interviewResult = InterviewRequestResult()

                val dataList = ArrayList<InterviewData>()

                //jsonデータチェック
                val jsonObject = JSONObject(body)

                // getJSONObject and getString throw when a key is missing rather than returning
                // null, so a reply without context or registrationType falls into the catch and
                // ends in finish(false).
                val registrationType = jsonObject?.getJSONObject("context")?.getString("registrationType")?:""
                val finalize = jsonObject?.getJSONObject("context")?.getBoolean("finalize")?:false
                val interviewed = jsonObject.getBoolean("interviewed")

                interviewResult.interviewed = interviewed
                // deviceType and lastUpdateDate are read only when their names appear anywhere in
                // the raw body text; otherwise these fields keep the defaults of the fresh result.
                if ( body!!.indexOf("deviceType")!= -1 ) {
                    interviewResult.context.deviceType = jsonObject?.getJSONObject("context")?.getString("deviceType")?:""
                }
                if ( body.indexOf("lastUpdateDate")!= -1 ) {
                    interviewResult.lastUpdateDate = jsonObject?.getString("lastUpdateDate")?:""
                }
                interviewResult.context.registrationType = registrationType
                interviewResult.context.finalize = finalize

                // Entries are parsed only when registrationType is non-blank and the text "data"
                // occurs in the body; otherwise interviewResult.data keeps its default.
                if ( !registrationType.isBlank() && body.indexOf("data")!= -1 ) {
                    val data = jsonObject.getJSONArray("data")

                    val dataCount = data.length()

                    for (i in 0..dataCount - 1) {
                        val perRegulation = data.getJSONObject(i)
                        val category = perRegulation.getString("category")

                        //アンケートデータ取得
                        val ojAnswer = perRegulation.getJSONArray("answer")

                        var interviewData = InterviewData()
                        interviewData.category = category

                        var anserList = ArrayList<String>()

                        // An ability answer has the form [choice, {from, to}]. The list always
                        // gets the choice; unless the choice is "undecided" it also gets from and
                        // to, each "" when its key text is absent, so ["x",{"from":"3"}] gives
                        // ["x","3",""].
                        if ( category == "ability" ) {
                            anserList.add(ojAnswer.get(0).toString())
                            if ( ojAnswer.get(0) != "undecided" ) {
                                // If the second element is not a JSON object, the cast throws and
                                // the catch ends the request with finish(false).
                                val value = ojAnswer.get(1) as JSONObject

                                if ( ojAnswer.get(1).toString().indexOf("from") != -1 ) {
                                    anserList.add(value.getString("from"))
                                } else {
                                    anserList.add("")
                                }

                                if ( ojAnswer.get(1).toString().indexOf("to") != -1 ) {
                                    anserList.add(value.getString("to"))
                                } else {
                                    anserList.add("")
                                }
                            }
                        } else {
                            // Other categories copy each element as its string form, so [1,"a"]
                            // becomes ["1","a"].
                            val ojAnswerCount = ojAnswer.length()
                            for (j in 0..ojAnswerCount - 1) {
                                anserList.add(ojAnswer.get(j).toString())
                            }
                        }

                        interviewData.answer = anserList.toTypedArray()
                        dataList.add(interviewData)
                    }

                    interviewResult.data = dataList.toTypedArray()
                }
            } else {
                //エラー
                failed(response, body?:"", false)
                return
            }
        } catch(e: Exception) {
            //json構造チェックエラー
            Logger.d(e)
            failed(response, e.stackTrace.toString(), false)
            return
        }

        finish(true)
    }

    /**
     * Joins the status code and one "name : values" line per header, then calls finish with
     * finishStatus; each call in this class passes false.
     */
    fun failed(response: Response, body: String, finishStatus: Boolean) {
        var errInfo = response.code.toString() + "\n"

        for(key in response.headers.names()) {
            errInfo += key + " : " + response.headers.values(key).joinToString(",") + "\n"
        }

        finish(finishStatus)
    }
}
