/*
 * Fetches the notification list in the background and hands it to
 * ShiraseActivity.requestNotificationsResult on the main thread, passing null when the request
 * fails.
 */
package jp.co.norvivel.manabi.home

import android.os.AsyncTask

import aws.model.ResNotificationLIst

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskGetNotifications(val activity: ShiraseActivity) : AsyncTask<Void?, Void?, ResNotificationLIst?>() {
    override fun doInBackground(vararg params: Void?): ResNotificationLIst? {
        Logger.d("get notifications start")
        return try {
            // A blank grade or "ga-value12" cookie is sent as null. The login flag is sent as "1"
            // or "0", along with the stored UUID and the platform string "android".
            awsClient().notificationsGet(WebCookie.getDigiGrade()!!.let { if (it.isBlank()) null else it },
                WebCookie.getCookie("ga-value12")!!.let { if (it.isBlank()) null else it } ,
                if (Common.isLogin()) "1" else "0",
                appStorage().getUUID(),
                "android")
        } catch (e: Exception) {
            // Any exception, including a null cookie hitting the !! operator, becomes a null
            // result, which the activity shows as no notifications.
            null
        }
    }

    override fun onPostExecute(result: ResNotificationLIst?) {
        super.onPostExecute(result)
        Logger.d("get notifications done")
        // If the activity is closing, the result is dropped so its views are not updated.
        if (activity.isFinishing) return

        activity.requestNotificationsResult(result)
    }
}
