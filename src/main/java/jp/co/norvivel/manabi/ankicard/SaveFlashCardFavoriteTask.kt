/*
 * Runs the flash-card favorite add call off the main thread. When the call succeeds, it switches
 * the tapped icon on AnkicardTopActivity and hides the top progress bar. It follows
 * DeleteFlashCardFavoriteTask step for step, apart from the API it calls and the icon it sets.
 */
package jp.co.norvivel.manabi.ankicard

import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import aws.model.ExecuteResult
import aws.model.FlashcardFavoriteItem

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

/**
 * お気入りAPI実行
 */
class SaveFlashCardFavoriteTask(deleteItem: FlashcardFavoriteItem, ankicardTopActivity: AnkicardTopActivity, imageView: ImageView)
    : AsyncTask<Void, Void, ExecuteResult?>() {

    private var favoriteItem: FlashcardFavoriteItem = deleteItem
    private var delImageView: ImageView = imageView
    private var activity: AnkicardTopActivity = ankicardTopActivity

    override fun doInBackground(vararg params: Void?): ExecuteResult? {
        // A Throwable from the login info or from the post is logged, netError is called, and null
        // is returned. onPostExecute treats null as a failure and reports it again.
        return try {
            val deviceId = appStorage().getSnsLoginInfo().userid
            awsClient().flashcardFavoritePost(this.favoriteItem, appStorage().getUUID(), deviceId)
        } catch (e: Throwable) {
            Logger.e(e, "save falshcard favorite error")
            activity.netError()
            null
        }
    }

    override fun onPostExecute(result: ExecuteResult?) {
        Logger.d("save falshcard favorit done")
        super.onPostExecute(result)
        // Success requires a non-null result with status "SUCCESS". The icon then takes entry 1 of
        // favoriteIconList, entry 0 being the one DeleteFlashCardFavoriteTask sets. The progress
        // bar is hidden only here.
        if (result != null && result.status == "SUCCESS") {
            delImageView.setBackgroundResource(favoriteIconList[1])
            activity.findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.GONE
        } else {
            activity.netError()
        }
    }
}
