/*
 * Fetches the subject master for the stored UUID off the main thread and reports it to
 * TimeBottomBaseActivity. An exception is logged and becomes a null result, which the activity
 * gets as getKyoukaInfoFailed. Nothing is reported once the activity is finishing.
 */
package jp.co.norvivel.manabi.timer

import android.os.AsyncTask
import aws.model.TimerKyoukaMst
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

/**
 * 教科情報を取得する非同期処理
 */
class TaskGetKyoukaInfoBase(
    val activity: TimeBottomBaseActivity?
) : AsyncTask<Void?, Void?, TimerKyoukaMst?>() {
    
    override fun doInBackground(vararg params: Void?): TimerKyoukaMst? {
        Logger.d("get timer kyouka start")
        var kyoukaInfo: TimerKyoukaMst? = null
        try {
            kyoukaInfo = awsClient().timerkyoukamstGet(appStorage().getUUID())
        } catch (e: Exception) {
            // ロギングのみ行う
            Logger.e("get timer kyouka start error", e)
        }

        return kyoukaInfo;
    }

    override fun onPostExecute(result: TimerKyoukaMst?) {
        super.onPostExecute(result)
        Logger.d("get timer kyouka done")
        // activity must be non-null here despite its nullable type.
        if (activity!!.isFinishing()) {
            return
        }

        if (result == null) {
            activity.getKyoukaInfoFailed()
        } else {
            activity.getKyoukaInfoSuccess(result)
        }
    }

}
