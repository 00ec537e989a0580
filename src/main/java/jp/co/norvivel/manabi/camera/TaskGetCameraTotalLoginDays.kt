/*
 * Fetches the user's total login days in the background and reports the result back to
 * CameraActivity on the main thread.
 */
package jp.co.norvivel.manabi.camera

import android.os.AsyncTask
import aws.model.Totalloginday
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskGetCameraTotalLoginDays(val activity: CameraActivity) : AsyncTask<Void, Void, Totalloginday?>() {
    override fun doInBackground(vararg params: Void?): Totalloginday? {
        Logger.d("request aws totalloginday start")
        try {
            val userId = appStorage().getSnsLoginInfo().userid
            // A blank user id, a null response or any exception all end in null, which
            // onPostExecute reports as failure.
            if (userId.isNotBlank()) {
                val response = awsClient().totallogindayGet(userId)
                response?.let {
                    return it
                }
            }
        } catch (e: Exception) {
            Logger.e("request aws totalloginday failed" + e.message)
        }

        return null
    }

    override fun onPostExecute(result: Totalloginday?) {
        super.onPostExecute(result)
        // Once the activity is finishing, neither the success nor the failure handler is called.
        if(activity.isFinishing) {
            return
        }
        // リクエスト結果を通知
        if (result != null) {
            activity.getCameraTotalLoginDaysSuccess(result)
        } else {
            activity.getCameraTotalLoginDaysFailed()
        }
    }
}
