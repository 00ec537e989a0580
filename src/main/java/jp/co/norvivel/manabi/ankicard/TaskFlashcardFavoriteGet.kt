/*
 * Fetches the user's flashcard favourites in the background, using the stored SNS user id and
 * UUID. The result is reported to AnkicardTopActivity on the UI thread. Any exception becomes a
 * null result, which goes to the failure callback, and a non-null result goes to the success
 * callback.
 */
package jp.co.norvivel.manabi.ankicard

import android.os.AsyncTask

import aws.model.ResFlashcardFavoriteList

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskFlashcardFavoriteGet(val activity: AnkicardTopActivity) : AsyncTask<Void, Void, ResFlashcardFavoriteList?>() {

    override fun doInBackground(vararg params: Void?): ResFlashcardFavoriteList? {

        Logger.d("get ankicard flashcard favorite list start")

        try {
            val userid = appStorage().getSnsLoginInfo().userid
            val uuid = appStorage().getUUID()
            return awsClient().flashcardFavoriteGet(uuid,userid)
        }catch (e: Exception){
            Logger.e("get ankicard flashcard favorite list  failed")
            Logger.e(e.message.toString())
            return null
        }
    }
    override fun onPostExecute(result: ResFlashcardFavoriteList?) {
        super.onPostExecute(result)
        Logger.d("get ankicard flashcard favorite list  done")
        // If the activity is already finishing, neither callback is called.
        if (activity.isFinishing) return
        if (result == null){
            activity.getFlashcardFavoriteListFailed()
        }else{
            activity.getFlashcardFavoriteListSuccess(result)
        }
    }
}
