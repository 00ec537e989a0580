/*
 * Fetches start-up info from the backend on a background thread and reports back to the launcher
 * activity. doInBackground makes the request, then onPostExecute, on the main thread, calls the
 * success or failure callback.
 */
package jp.co.norvivel.manabi.home

import android.os.AsyncTask
import aws.model.ResAppStartItemInfo
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskGetStartInfo(val activity: LauncherActivity) : AsyncTask<Void, Void, ResAppStartItemInfo>() {

    override fun doInBackground(vararg params: Void?): ResAppStartItemInfo? {
        Logger.d("get config start")
        var res: ResAppStartItemInfo? = null
        try {
            // Sends the stored UUID and the fixed string "6.0.2". Any exception leaves res null,
            // which onPostExecute reports as failure. A finishing activity gets neither callback.
            res = awsClient().appStartItemInfoGet(appStorage().getUUID(), "6.0.2")
        } catch (e: Exception) {
            Logger.d("get config failed $e")
        }

        return res
    }

    override fun onPostExecute(res: ResAppStartItemInfo?) {
        super.onPostExecute(res)
        Logger.d("get config done")
        if (activity.isFinishing) {
            return
        }

        if (res == null) {
            activity.getStartInfoFailed()
        } else {
            activity.getStartInfoSuccess(res)
        }
    }
}
