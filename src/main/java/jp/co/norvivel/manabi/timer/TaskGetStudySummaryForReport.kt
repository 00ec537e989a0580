/*
 * Fetches a study-time summary for a date range in the background and delivers it to the timer
 * report fragment. doInBackground reads the user id and UUID and calls the summary endpoint,
 * logging any exception and returning null. onPostExecute then calls the failure callback for null
 * and the success callback otherwise.
 */
package jp.co.norvivel.manabi.timer

import android.os.AsyncTask

import aws.model.ResStudySummary

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskGetStudySummaryForReport(
        val fragment: TimerReportFragment,
        private val dateFrom: String,
        private val dateTo: String,
        private val unit: String = "days",
        private val kyouka: String = "all")
    : AsyncTask<Void, Void, ResStudySummary?>() {

    override fun doInBackground(vararg params: Void?): ResStudySummary? {
        Logger.d("get timer study summary report start")
        try {
            val userId = appStorage().getSnsLoginInfo().userid
            val uuid = appStorage().getUUID()
            val client = awsClient()
            // The arguments go in the same order as in TaskGetStudySummary, with userId ahead of
            // kyouka.
            return client.studyHistorySummaryFromToGet(dateFrom, dateTo, unit, userId, kyouka, uuid)
        } catch (e: Exception) {
            Logger.e("get timer study summary report start error", e)
            e.printStackTrace()
            Logger.e(Unit.toString())
            return null
        }
    }

    override fun onPostExecute(result: ResStudySummary?) {
        super.onPostExecute(result)
        Logger.d("get timer study summary report done")
        if (result == null) {
            fragment.getStudySummaryFailed()
        } else {
            fragment.getStudySummarySuccess(result)
        }
    }
}
