/*
 * Loads one page of study history off the main thread for a date range, with optional subject and
 * confidence filters, and hands it to TimerHistoryFragment. Page 1 goes to the first-load
 * callbacks and any other page to the "More" callbacks. An exception is logged and reported
 * through the matching failed callback.
 */
package jp.co.norvivel.manabi.timer

import android.os.AsyncTask
import aws.model.ResStudyHistoryList
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

/**
 * 勉強履歴一覧を取得する非同期処理
 */
class TaskGetStudyHistoryList(
    val fragment: TimerHistoryFragment,
    private val kyouka: String?,
    private val pageNo: Int,
    private val confident : String?,
    private val dateFrom : String,
    private val dateTo : String

) : AsyncTask<Void?, Void?, ResStudyHistoryList?>() {

    override fun doInBackground(vararg params: Void?): ResStudyHistoryList? {
        Logger.d("get timer study history list start")
        var result: ResStudyHistoryList? = null
        try {
            // Pages hold 10 rows and start at 1, so pageNo 3 gives offset "20".
            val offset = ((this.pageNo - 1) * 10).toString()
            val limit = "10"
            val userId = appStorage().getSnsLoginInfo().userid
            result = awsClient().studyHistoryFromToLimitOffsetGet(limit, offset, dateFrom, dateTo, kyouka, appStorage().getUUID(), confident, userId)

        } catch (e: Exception) {
            Logger.e(e.message ?: "get timer study history list start error")
        }
        return result
    }

    override fun onPostExecute(result: ResStudyHistoryList?) {
        super.onPostExecute(result)
        Logger.d("get timer study history list done")
        if (pageNo == 1) {
            if (result == null) {
                fragment.getStudyHistoryListFailed()
            } else {
                fragment.getStudyHistoryListSuccess(result)
            }
        } else {
            if (result == null) {
                fragment.getStudyHistoryListMoreFailed()
            } else {
                fragment.getStudyHistoryListMoreSuccess(result)
            }
        }

    }

}
