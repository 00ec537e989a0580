/*
 * Requests a study-time summary for a date range on a background thread and reports it to the
 * timer history fragment. Reading storage and calling AWS both happen inside the try, so any
 * exception there is logged and becomes null. onPostExecute sends null to the failure callback and
 * a non-null summary to the success callback.
 */
package jp.co.norvivel.manabi.timer

import android.os.AsyncTask

import aws.model.ResStudySummary

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskGetStudySummary(
        val fragment: TimerHistoryFragment,
        private val dateFrom: String,
        private val dateTo: String,
        private val unit: String = "days",
        private val kyouka: String = "all")
    : AsyncTask<Void, Void, ResStudySummary?>() {

    override fun doInBackground(vararg params: Void?): ResStudySummary? {
        Logger.d("get timer study summary start")
        try {
            val userId = appStorage().getSnsLoginInfo().userid
            val uuid = appStorage().getUUID()
            val client = awsClient()
            return client.studyHistorySummaryFromToGet(dateFrom, dateTo, unit, userId, kyouka, uuid)
        } catch (e: Exception) {
            Logger.e("get timer study summary start error", e)
            return null
        }
    }

    override fun onPostExecute(result: ResStudySummary?) {
        super.onPostExecute(result)
        Logger.d("get timer study summary done")
        if (result == null) {
            fragment.getStudySummaryFailed()
        } else {
            fragment.getStudySummarySuccess(result)
        }
    }
}
