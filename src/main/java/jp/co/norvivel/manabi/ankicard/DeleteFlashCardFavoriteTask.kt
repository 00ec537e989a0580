/*
 * Runs the flash-card favorite delete call off the main thread and updates the tapped icon on
 * AnkicardTopActivity when the call succeeds. doInBackground sends the item along with the stored
 * UUID and the SNS login user id. onPostExecute then either switches the icon and hides the top
 * progress bar, or reports a network error.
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
class DeleteFlashCardFavoriteTask(deleteItem: FlashcardFavoriteItem, ankicardTopActivity: AnkicardTopActivity, imageView: ImageView)
    : AsyncTask<Void, Void, ExecuteResult?>() {

    private var favoriteItem: FlashcardFavoriteItem = deleteItem
    private var delImageView: ImageView = imageView
    private var activity: AnkicardTopActivity = ankicardTopActivity

    override fun doInBackground(vararg params: Void?): ExecuteResult? {
        return try {
            // Any Throwable from reading the login info or from the call is logged,
            // activity.netError() is called, and null is returned. onPostExecute then also sees
            // null and calls netError again.
            val deviceId = appStorage().getSnsLoginInfo().userid
            awsClient().flashcardFavoriteDelete(this.favoriteItem, appStorage().getUUID(), deviceId)
        } catch (e: Throwable) {
            Logger.e(e, "delete falshcard favorite error")
            activity.netError()
            null
        }
    }

    override fun onPostExecute(result: ExecuteResult?) {
        Logger.d("delete falshcard favorit done")
        super.onPostExecute(result)
        // Only a non-null result with status "SUCCESS" counts as success. The icon then takes
        // entry 0 of favoriteIconList, where SaveFlashCardFavoriteTask uses entry 1. This task
        // hides the progress bar only on success.
        if (result != null && result.status == "SUCCESS") {
            delImageView.setBackgroundResource(favoriteIconList[0])
            activity.findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.GONE
        } else {
            activity.netError()

        }
    }
}
