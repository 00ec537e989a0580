/*
 * Sends the stored push token with the device UUID to the backend on a background thread. Back on
 * the main thread it logs success or records the failure in the remote log. Nothing is stored or
 * retried here.
 */
package jp.co.norvivel.manabi.home

import android.os.AsyncTask
import aws.model.DeviceToken
import aws.model.ExecuteResult
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.AWSLog
import jp.co.norvivel.manabi.LogId
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskSendPushToken: AsyncTask<Void, Void, ExecuteResult>()
{
    override fun doInBackground(vararg p0: Void?): ExecuteResult? {
        Logger.d("send push token start")

        var res: ExecuteResult? = null

        try {
            val token = DeviceToken()

            token.uuid = appStorage().getUUID()
            token.deviceToken = appStorage().getPushToken()

            // The UUID goes out twice: inside the token body and as a separate call argument. Any
            // thrown error leaves res null.
            res = awsClient().deviceTokenForAndroidPost(token, appStorage().getUUID())
        } catch (e: Throwable) {
        }

        return res
    }

    override fun onPostExecute(result: ExecuteResult?) {
        super.onPostExecute(result)

        // A null result and a status other than "SUCCESS" share the failure branch.
        if (result != null && result.status == "SUCCESS") {
            Logger.d("send push token success")
        } else {
            Logger.e("send push token failed")
            AWSLog.error(LogId.DeviceTokenSendFailed)
        }
    }
}
