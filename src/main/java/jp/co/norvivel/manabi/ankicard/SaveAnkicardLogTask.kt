/*
 * Posts one FlashcardLog off the main thread for AnkicardQuestionActivity and decides what the
 * activity does next. The activity's localSaveCardFlg steers both steps. When the flag is false, a
 * failed post keeps the log in storage, and completion moves on to the result screen. When it is
 * true, nothing is stored on failure, and completion reloads the card list.
 */
package jp.co.norvivel.manabi.ankicard

import android.content.Intent
import android.os.AsyncTask
import android.view.View
import android.widget.RelativeLayout

import aws.model.ExecuteResult
import aws.model.FlashcardLog

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

/**
 * 学習ログ保存API実行
 */
class SaveAnkicardLogTask(saveCard: FlashcardLog, ankicardQuestionActivity: AnkicardQuestionActivity)
    : AsyncTask<Void, Void, ExecuteResult?>() {
    private var saveFlashCard: FlashcardLog = saveCard
    private var activity: AnkicardQuestionActivity = ankicardQuestionActivity

    override fun doInBackground(vararg params: Void?): ExecuteResult? {
        return try {
            val deviceId = appStorage().getSnsLoginInfo().userid
            awsClient().flashcardPost(this.saveFlashCard, appStorage().getUUID(), deviceId)
        } catch (e: Throwable) {
            Logger.e(e, "save flashcard error")
            // The failed log is kept only when localSaveCardFlg is false: a new list holding just
            // this log is passed to setAnkicardFlashcardLogList. netError is then called and null
            // is returned.
            if(!activity.localSaveCardFlg){
                val saveFlashCardList=ArrayList<FlashcardLog>()
                saveFlashCardList.add(this.saveFlashCard)
                appStorage().setAnkicardFlashcardLogList(saveFlashCardList)
            }
            activity.netError()
            null
        }
    }

    override fun onPostExecute(result: ExecuteResult?) {
        Logger.d("save flashcard done")
        super.onPostExecute(result)
        // The progress bar is hidden whatever the result.
        activity.findViewById<RelativeLayout>(R.id.fl_progress_bar).visibility = View.GONE

        // With localSaveCardFlg set, a non-null result writes an empty list to clear the stored logs before the card
        // list is reloaded. Otherwise the result screen opens and this screen finishes.
        if(activity.localSaveCardFlg){
            //ローカルカードのAPI正常後
            if(result != null){
                val saveFlashCardList=ArrayList<FlashcardLog>()
                appStorage().setAnkicardFlashcardLogList(saveFlashCardList)
            }
            // downloadCardList runs even when result is null, and in that case the stored logs are
            // left as they were.
            activity.downloadCardList()
        }else{
            // This branch ignores result, so a failed post also reaches AnkicardResultActivity
            // after doInBackground has stored its log.
            val intent = Intent(activity, AnkicardResultActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        }

    }
}
