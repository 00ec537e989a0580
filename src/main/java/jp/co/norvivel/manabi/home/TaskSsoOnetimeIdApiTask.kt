/*
 * Requests a one-time ID for the saved session and routes on the result code. ONETIME0000
 * completes login. ONETIME0001 asks LoginActivity to renew the session through
 * TaskSessionIdUpdateApi. Anything else, including a failed request, reaches netError(). SSO for
 * web cookies runs in doInBackground only when a provider ID is set, so cookieHandler is filled
 * before onPostExecute.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.os.AsyncTask

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.ApiSessionIdUpdateRequestParams
import jp.co.norvivel.manabi.home.model.ApiSsoOnetimeIdRequestParams
import jp.co.norvivel.manabi.home.model.ApiSsoOnetimeIdResponseResult

/**
 * 保存済みのセッションでワンタイムIDを取得する。SNSログインの場合はSSOでWeb用のcookieも取得する
 * セッション切れ（ONETIME0001）の場合はセッションIDを更新してやり直す
 */
class TaskSsoOnetimeIdApiTask(
    private val inputParams: ApiSsoOnetimeIdRequestParams,
    private val activity: LoginActivity
) : AsyncTask<Void, Void, ApiSsoOnetimeIdResponseResult>() {

    private val cookieHandler = CookieHandler()
    /**
     * Read once at construction and used by both doInBackground and onPostExecute. When it is
     * blank, SSO and the cookie hand-off are skipped.
     */
    private val providerId = activity.snsLoginInfo.sns_provider_id

    override fun doInBackground(vararg params: Void?): ApiSsoOnetimeIdResponseResult? {
        try {
            val result = postSnsAuthApi("appapi/onetimekey", mapOf(
                "app_id" to inputParams.appId,
                "sessionid" to inputParams.sessionid,
                "authid" to inputParams.authid
            ), ApiSsoOnetimeIdResponseResult::class.java)
            // An exception from the SSO call is caught below, so even a valid one-time ID then
            // ends in netError.
            if (result?.resultcode == "ONETIME0000" && providerId.isNotBlank()) {
                ssoWithOnetimeId(cookieHandler, inputParams.appId, result.onetimeid)
            }
            return result
        } catch (e: Exception) {
            Logger.e(e, "SsoOnetimeId Api error")
            return null
        }
    }

    override fun onPostExecute(result: ApiSsoOnetimeIdResponseResult?) {
        super.onPostExecute(result)
        if (activity.isFinishing) return
        when (result?.resultcode) {
            "ONETIME0000" -> {
                Logger.d("SsoOnetimeId Api done")
                // The refresh time is stored on every success, whether or not a provider ID is
                // set.
                appStorage().setLoginRefreshTime(System.currentTimeMillis())
                if (providerId.isNotBlank()) {
                    activity.addSsoCookie(providerId)
                    activity.handleSuccess(cookieHandler)
                }
                appStorage().setSnsLoginInfo(activity.snsLoginInfo)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            "ONETIME0001" -> {
                Logger.d("SsoOnetimeId Api Check Error ONETIME0001")
                // The same session and auth IDs that were just rejected are passed on so the
                // update call can renew them.
                val updateParams = ApiSessionIdUpdateRequestParams()
                updateParams.appId = inputParams.appId
                updateParams.sessionid = inputParams.sessionid
                updateParams.authid = inputParams.authid
                activity.TaskSessionIdUpdateApi(updateParams)
            }
            else -> activity.netError()
        }
    }
}
