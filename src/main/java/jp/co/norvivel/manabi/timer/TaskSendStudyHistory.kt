/*
 * Sends one study record to the backend on a background thread, using the stored user ID and
 * device UUID. The method string picks PATCH, DELETE or, for any other value, POST. The outcome
 * returns to TimerRecordActivity. A null result, including any caught exception, calls
 * sendStudyHistoryFailed; otherwise sendStudyHistorySuccess learns whether it was a delete.
 */
package jp.co.norvivel.manabi.timer

import android.os.AsyncTask

import aws.model.ExecuteResult
import aws.model.StudyItem

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

/**
 * 勉強記録を登録（POST）・更新（PATCH）・削除（DELETE）する非同期処理
 */
class TaskSendStudyHistory(
    val activity: TimerRecordActivity,
    private val studyItem: StudyItem,
    private val method: String
) : AsyncTask<Void, Void, ExecuteResult?>() {

    override fun doInBackground(vararg params: Void?): ExecuteResult? {
        Logger.d("send study history $method start")
        try {
            val userId = appStorage().getSnsLoginInfo().userid
            val uuid = appStorage().getUUID()
            val client = awsClient()
            return when (method) {
                "PATCH" -> client.studyHistoryPatch(studyItem, uuid, userId)
                "DELETE" -> client.studyHistoryDelete(studyItem, uuid, userId)
                else -> client.studyHistoryPost(studyItem, uuid, userId)
            }
        } catch (e: Exception) {
            Logger.e(e, "send study history error")
            return null
        }
    }

    override fun onPostExecute(result: ExecuteResult?) {
        super.onPostExecute(result)
        Logger.d("send study history $method done")
        if (result == null) {
            // Success is delivered even while the activity is finishing, because that method
            // clears stored timer state before its own isFinishing check. Failure only shows a
            // dialog, so it is skipped then.
            if (!activity.isFinishing) activity.sendStudyHistoryFailed()
        } else {
            activity.sendStudyHistorySuccess(method == "DELETE")
        }
    }
}
