/*
 * Confirms an SNS authorization code with appapi/snsauthconfirm. When that succeeds with a
 * one-time ID, it runs SSO on the same background thread, so cookieHandler already holds the web
 * cookies when onPostExecute runs. On the main thread, a null result goes to netError, while a
 * rejected code shows an error dialog. On success, the identity and SNS fields are copied into
 * snsLoginInfo and persisted, the cookies are handed to the activity, and the activity finishes
 * with RESULT_OK.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.os.AsyncTask
import android.view.View

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.ApiSnsAuthConfirmRequestParams
import jp.co.norvivel.manabi.home.model.ApiSnsAuthConfirmResponseResult

/**
 * SNS認証コードを確認し、成功したらSSOしてログインを完了する
 */
class TaskSnsAuthConfirmApiTask(
    private val inputParams: ApiSnsAuthConfirmRequestParams,
    private val activity: LoginActivity
) : AsyncTask<Void, Void, ApiSnsAuthConfirmResponseResult>() {

    /**
     * A new jar for each task instance. It is filled by ssoWithOnetimeId in doInBackground and
     * passed to handleSuccess in onPostExecute.
     */
    private val cookieHandler = CookieHandler()

    override fun doInBackground(vararg params: Void?): ApiSnsAuthConfirmResponseResult? {
        try {
            val result = postSnsAuthApi("appapi/snsauthconfirm", mapOf(
                "code" to inputParams.code,
                "nonce" to inputParams.nonce,
                "app_id" to inputParams.app_id,
                "create_session" to inputParams.create_session,
                "sns_provider_id" to inputParams.sns_provider_id
            ), ApiSnsAuthConfirmResponseResult::class.java)
            // 認証できた場合はワンタイムIDでWeb用のcookieを取得する
            if (result != null && result.resultcode.endsWith("0000") && result.sns_onetimeid.isNotBlank()) {
                // An exception in this SSO call discards the already successful auth result: the
                // catch returns null and the user gets netError.
                ssoWithOnetimeId(cookieHandler, inputParams.app_id, result.sns_onetimeid)
            }
            return result
        } catch (e: Exception) {
            Logger.e(e, "snsAuthConfirm Api error")
            return null
        }
    }

    override fun onPostExecute(result: ApiSnsAuthConfirmResponseResult?) {
        super.onPostExecute(result)
        if (activity.isFinishing) return
        if (result == null) {
            activity.netError()
            return
        }
        if (!result.resultcode.endsWith("0000")) {
            Logger.d("snsAuthConfirm Api Check Error " + result.resultcode)
            // Only this branch hides the progress bar here; the success path finishes the activity
            // instead.
            activity.progressbar.visibility = View.INVISIBLE
            activity.showSnsAuthConfirmErrorDialog()
            return
        }
        Logger.d("snsAuthConfirm Api done")
        activity.snsLoginInfo.appId = inputParams.app_id
        activity.snsLoginInfo.loginid = result.loginid
        activity.snsLoginInfo.userid = result.userid
        activity.snsLoginInfo.sessionId = result.session.firstOrNull { it.secure == "true" }?.id ?: ""
        activity.snsLoginInfo.authid = result.authid
        activity.snsLoginInfo.sns_onetimeid = result.sns_onetimeid
        activity.snsLoginInfo.sns_provider_id = inputParams.sns_provider_id
        activity.snsLoginInfo.sns_nonce = inputParams.nonce
        appStorage().setSnsLoginInfo(activity.snsLoginInfo)

        // addSsoCookie gets the provider ID before handleSuccess receives the cookies gathered
        // during SSO in doInBackground.
        activity.addSsoCookie(inputParams.sns_provider_id)
        activity.handleSuccess(cookieHandler)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
