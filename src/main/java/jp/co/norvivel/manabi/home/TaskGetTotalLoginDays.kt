/*
 * Looks up the signed-in SNS user's total login days on a background thread and reports the result
 * to the home activity on the main thread. The result goes to a success or failure callback, and
 * is dropped if the activity is already finishing.
 */
package jp.co.norvivel.manabi.home

import android.os.AsyncTask
import aws.model.Totalloginday
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

/**
 *
 * 総ログイン日数を取るタスク
 *
 */
class TaskGetTotalLoginDays(val activity: HomeBottomBaseActivity): AsyncTask<Void, Void, Totalloginday>(){

    override fun doInBackground(vararg p0: Void?): Totalloginday? {
        Logger.d("request aws totalloginday start")
        var totalloginday: Totalloginday? = null

        try {
            val sUserid = appStorage().getSnsLoginInfo().userid
            // A blank user id skips the request, so the result stays null. The activity then gets
            // the failure callback, just as when the call throws.
            if (!sUserid.isBlank()) {
                totalloginday = awsClient().totallogindayGet(sUserid)
            }
        } catch (e: Exception) {
            Logger.e("request aws totalloginday failed")
        }

        return totalloginday
    }

    override fun onPostExecute(totalloginday: Totalloginday?) {
        super.onPostExecute(totalloginday)
        if (activity.isFinishing){
            return
        }

        if (totalloginday != null){
            activity.getTotalLoginDaysSuccess(totalloginday)
        } else {
            activity.getTotalLoginDaysFailed()
        }
    }

}
