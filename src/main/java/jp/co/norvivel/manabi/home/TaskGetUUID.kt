/*
 * Asks the backend to create a UUID on a background thread, then on the main thread passes it to
 * the launcher activity or signals failure.
 */
package jp.co.norvivel.manabi.home

import android.os.AsyncTask
import aws.model.Uuid
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.awsClient

class TaskGetUUID(val activity: LauncherActivity) : AsyncTask<Void, Void, Uuid>() {

    override fun doInBackground(vararg params: Void?): Uuid? {
        Logger.d("create uuid start")

        var res: Uuid? = null
        try {
            res = awsClient().createUuidGet()

        } catch (e: Exception) {
        }

        return res
    }

    override fun onPostExecute(result: Uuid?) {
        super.onPostExecute(result)
        if (activity.isFinishing) {
            return
        }

        // Failure covers both a missing response and a response without a uuid value. A finishing
        // activity gets neither callback.
        if (result == null || result.uuid == null) {
            activity.createUUIDFailed()
        } else {
            activity.createUUIDSuccess(result.uuid)
        }
    }
}
