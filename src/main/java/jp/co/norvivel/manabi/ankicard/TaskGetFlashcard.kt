/*
 * Fetches the user's flashcard log list off the main thread for the question screen.
 * doInBackground reads the login user id and a UUID token from app storage, then calls the client.
 * Any exception is logged and becomes null. onPostExecute runs on the main thread and does nothing
 * if the activity is finishing.
 */
package jp.co.norvivel.manabi.ankicard

import android.os.AsyncTask

import aws.model.ResFlashcardLogList

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskGetFlashcard(val activity: AnkicardQuestionActivity): AsyncTask<Void, Void, ResFlashcardLogList?>() {
    override fun doInBackground(vararg params: Void?): ResFlashcardLogList? {
        Logger.d("get ankicard flashcard list start")
        var ret: ResFlashcardLogList?
        try {
            // 認証情報取得
            var userid = appStorage().getSnsLoginInfo().userid
            var token = appStorage().getUUID()
            // flashcard取得
            ret = awsClient().flashcardGet(token, userid)
        } catch (e: Exception) {
            Logger.e("get ankicard flashcard list  failed")
            Logger.e(e.message.toString())
            ret = null
        }
        return ret
    }

    override fun onPostExecute(result: ResFlashcardLogList?) {
        super.onPostExecute(result)
        Logger.d("get ankicard flashcard list  done")
        if(activity.isFinishing) {
            return
        }
        // A null result means the fetch threw, so the success callback is never given null.
        if(result == null) {
            activity.getFlashcardListFailed()
        } else {
            activity.getFlashcardListSuccess(result)
        }
    }
}
