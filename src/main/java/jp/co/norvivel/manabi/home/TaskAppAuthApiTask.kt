/*
 * Runs the appapi/auth POST on a background thread. Back on the main thread, it records the
 * returned session and auth IDs in the activity's snsLoginInfo, persists them and closes
 * LoginActivity with RESULT_OK. Any exception, or a result code not ending in 0000, is reported
 * through activity.netError().
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.os.AsyncTask

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.ApiAppAuthParams
import jp.co.norvivel.manabi.home.model.ApiAppAuthResponseResult

/**
 * ID・パスワードでログインした後、アプリ用のセッションを作成してログインを完了する
 */
class TaskAppAuthApiTask(
    private val inputParams: ApiAppAuthParams,
    private val activity: LoginActivity
) : AsyncTask<Void, Void, ApiAppAuthResponseResult>() {

    override fun doInBackground(vararg params: Void?): ApiAppAuthResponseResult? {
        return try {
            postSnsAuthApi("appapi/auth", mapOf(
                "username" to inputParams.userName,
                "password" to inputParams.userPassword,
                "app_id" to inputParams.appId,
                "service_code" to inputParams.serviceCode,
                "create_session" to inputParams.createSession
            ), ApiAppAuthResponseResult::class.java)
        } catch (e: Exception) {
            Logger.e(e, "AppAuth Api error")
            // Turning the exception into null lets onPostExecute treat network and parse failures
            // the same as a rejected result code.
            null
        }
    }

    override fun onPostExecute(result: ApiAppAuthResponseResult?) {
        super.onPostExecute(result)
        // Skips all UI work if the activity is already closing, since the task can finish after
        // it.
        if (activity.isFinishing) return
        if (result == null || !result.resultcode.endsWith("0000")) {
            Logger.d("AppAuth Api Check Error " + result?.resultcode)
            activity.netError()
            return
        }
        Logger.d("AppAuth Api done")
        // Only the first session whose secure flag is the string "true" is kept; if there is none,
        // an empty string is stored.
        activity.snsLoginInfo.sessionId = result.session.firstOrNull { it.secure == "true" }?.id ?: ""
        activity.snsLoginInfo.authid = result.authid
        appStorage().setSnsLoginInfo(activity.snsLoginInfo)

        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
