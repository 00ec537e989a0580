/*
 * Loads the same flashcard log list for the top screen. The background step reads the user id and
 * UUID from app storage, calls the client, and returns null if anything throws. Unlike the
 * question-screen task, onPostExecute has no failure branch. It skips its work only when the
 * activity is finishing.
 */
package jp.co.norvivel.manabi.ankicard

import android.os.AsyncTask

import aws.model.ResFlashcardLogList

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskGetFlashcardTop(val activity: AnkicardTopActivity): AsyncTask<Void, Void, ResFlashcardLogList?>() {
    override fun doInBackground(vararg params: Void?): ResFlashcardLogList? {
        Logger.d("get ankicard top flashcard list start")
        var ret: ResFlashcardLogList?
        try {
            // 認証情報取得
            var userid = appStorage().getSnsLoginInfo().userid
            var token = appStorage().getUUID()
            // flashcard取得
            ret = awsClient().flashcardGet(token, userid)
        } catch (e: Exception) {
            Logger.e("get ankicard top flashcard list  failed")
            Logger.e(e.message.toString())
            ret = null
        }
        return ret
    }

    override fun onPostExecute(result: ResFlashcardLogList?) {
        super.onPostExecute(result)
        Logger.d("get ankicard top flashcard list  done")
        if(activity.isFinishing) {
            return
        }
        // Gets null when the fetch failed, so the activity has to handle a null list.
        activity.getFlashcardListSuccess(result)
    }
}
