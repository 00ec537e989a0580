/*
 * Loads the flashcard log list for the webkk top screen in the same way as the other top task. It
 * reads the user id and UUID from app storage and calls the client, and any exception yields null.
 * After a finishing check, onPostExecute always forwards the result to the success callback.
 */
package jp.co.norvivel.manabi.ankicard

import android.os.AsyncTask

import aws.model.ResFlashcardLogList

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskGetFlashcardWebKKTop(val activity: AnkicardWebkkTopActivity): AsyncTask<Void, Void, ResFlashcardLogList?>() {
    override fun doInBackground(vararg params: Void?): ResFlashcardLogList? {
        Logger.d("get ankicard webkk top flashcard list start")
        var ret: ResFlashcardLogList?
        try {
            // 認証情報取得
            var userid = appStorage().getSnsLoginInfo().userid
            var token = appStorage().getUUID()
            // flashcard取得
            ret = awsClient().flashcardGet(token, userid)
        } catch (e: Exception) {
            Logger.e("get ankicard webkk top flashcard list  failed")
            Logger.e(e.message.toString())
            ret = null
        }
        return ret
    }

    override fun onPostExecute(result: ResFlashcardLogList?) {
        super.onPostExecute(result)
        Logger.d("get webkk top flashcard list  done")
        if(activity.isFinishing) {
            return
        }
        // This call also receives null on failure, since there is no separate failure path.
        activity.getFlashcardListSuccess(result)
    }
}
