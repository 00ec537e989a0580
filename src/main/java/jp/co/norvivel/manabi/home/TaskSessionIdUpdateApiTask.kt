/*
 * Posts appapi/update to renew the session, then stores the new session and auth IDs. It then
 * hands control back to LoginActivity to request a one-time ID again. The ONETIME0001 branch of
 * TaskSsoOnetimeIdApiTask calls activity.TaskSessionIdUpdateApi with the old IDs. Any failure here
 * ends in netError() rather than another retry.
 */
package jp.co.norvivel.manabi.home

import android.os.AsyncTask

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.ApiSessionIdUpdateRequestParams
import jp.co.norvivel.manabi.home.model.ApiSessionIdUpdateResponseResult
import jp.co.norvivel.manabi.home.model.ApiSsoOnetimeIdRequestParams

/**
 * セッションIDを更新し、新しいセッションでワンタイムIDの取得をやり直す
 */
class TaskSessionIdUpdateApiTask(
    private val inputParams: ApiSessionIdUpdateRequestParams,
    private val activity: LoginActivity
) : AsyncTask<Void, Void, ApiSessionIdUpdateResponseResult>() {

    override fun doInBackground(vararg params: Void?): ApiSessionIdUpdateResponseResult? {
        return try {
            postSnsAuthApi("appapi/update", mapOf(
                "app_id" to inputParams.appId,
                "sessionid" to inputParams.sessionid,
                "authid" to inputParams.authid
            ), ApiSessionIdUpdateResponseResult::class.java)
        } catch (e: Exception) {
            Logger.e(e, "sessionIdUpdate Api error")
            null
        }
    }

    override fun onPostExecute(result: ApiSessionIdUpdateResponseResult?) {
        super.onPostExecute(result)
        if (activity.isFinishing) return
        // Only the exact code UPDATE0000 counts as success, unlike the endsWith("0000") checks of
        // the other login tasks. A null result also fails this test.
        if (result?.resultcode != "UPDATE0000") {
            Logger.d("sessionIdUpdate Api Check Error " + result?.resultcode)
            activity.netError()
            return
        }
        Logger.d("sessionIdUpdate Api done")
        activity.snsLoginInfo.sessionId = result.session.firstOrNull { it.secure == "true" }?.id ?: ""
        activity.snsLoginInfo.authid = result.authid
        appStorage().setSnsLoginInfo(activity.snsLoginInfo)

        // The retry sends the newly stored secure session ID and the fresh authid, not the ones
        // from inputParams. If no secure session came back, the session ID is an empty string.
        val onetimeParams = ApiSsoOnetimeIdRequestParams()
        onetimeParams.appId = inputParams.appId
        onetimeParams.sessionid = activity.snsLoginInfo.sessionId
        onetimeParams.authid = result.authid
        activity.TaskSsoOnetimeIdApi(onetimeParams)
    }
}
