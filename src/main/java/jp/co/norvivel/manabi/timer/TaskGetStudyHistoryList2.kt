/*
 * Fetches one page of the user's study history for a date range on a background thread, then
 * returns it to the home fragment on the main thread. doInBackground reads the login user id and
 * UUID from app storage and calls the history endpoint, turning any exception into null.
 * onPostExecute then sends null to the failure callback and anything else to the success callback.
 */
package jp.co.norvivel.manabi.timer

import android.os.AsyncTask

import aws.model.ResStudyHistoryList

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient
import jp.co.norvivel.manabi.home.HomeTopFragment

class TaskGetStudyHistoryList2(
        val activity: HomeTopFragment,
        private val pageNo: Int,
        private val dateFrom: String,
        private val dateTo: String)
    : AsyncTask<Void, Void, ResStudyHistoryList?>() {

    override fun doInBackground(vararg params: Void?): ResStudyHistoryList? {
        Logger.d("get timer study history start")
        val count = 10
        // Pages start at 1 with ten rows each, so pageNo 1 gives offset 0 and pageNo 3 gives
        // offset 20.
        val offset = ((pageNo - 1) * count).toString()
        try {
            val userId = appStorage().getSnsLoginInfo().userid
            val uuid = appStorage().getUUID()
            val client = awsClient()
            return client.studyHistoryFromToLimitOffsetGet(
                    count.toString(), offset, dateFrom, dateTo, null, uuid, null, userId)
        } catch (e: Exception) {
            Logger.e(e.message?: "get timer study historystart error")
            return null
        }
    }
    override fun onPostExecute(result: ResStudyHistoryList?) {
        super.onPostExecute(result)
        Logger.d("get timer study history done")
        if (result == null) {
            activity.getStudyHistoryFailed()
        } else {
            activity.getStudyHistorySuccess(result)
        }
    }
}
