/*
 * Gathers identifiers from app storage and web cookies into one record and posts it to the backend
 * on a background thread. On the main thread it stores whether the send failed and logs any
 * failure remotely. No activity is held, so the result is handled whatever state the screen is in.
 */
package jp.co.norvivel.manabi.home

import android.os.AsyncTask
import aws.model.ExecuteResult
import aws.model.ManabiData
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.AWSLog
import jp.co.norvivel.manabi.LogId
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient

class TaskSendManabiId : AsyncTask<Void, Void, ExecuteResult>() {

    override fun doInBackground(vararg p0: Void?): ExecuteResult? {
        Logger.d("send manabi id start")

        var res: ExecuteResult? = null

        try {
            val manabiData = ManabiData()

            manabiData.uuid = appStorage().getUUID()
            manabiData.manabiId = WebCookie.getCookie("mnv_dat")
            // The grade comes from a WebCookie helper, not a raw cookie lookup. A blank grade is
            // only logged, and the record is still sent.
            manabiData.grade = WebCookie.getDigiGrade()
            manabiData.schoolCd = WebCookie.getCookie("ga-value12")

            if (manabiData.grade.isBlank()) {
                Logger.e("no grade why?????????")
            }
            manabiData.setDevicesToken(appStorage().getPushToken())
            manabiData.platform = "Android"
            manabiData.digiId = appStorage().getSnsLoginInfo().userid
            // 振り分け用フラグ情報
            manabiData.flags = String.format("%02X", 0x02)

            // Throwable is caught, not just Exception, so any error while building or posting
            // leaves res null.
            res = awsClient().manabiDataPost(manabiData, appStorage().getUUID())
        } catch (e: Throwable) {
        }

        return res
    }

    override fun onPostExecute(result: ExecuteResult?) {
        super.onPostExecute(result)

        // A null result and a non-"SUCCESS" status both store true in the send-failed flag and
        // raise the same remote log. Only an explicit success clears the flag.
        if (result != null) {
            if (result.status == "SUCCESS") {
                appStorage().saveSendManabiIDFailed(false)
                Logger.d("send manabi id success")
            } else {
                appStorage().saveSendManabiIDFailed(true)
                Logger.e("send manabi id failed")
                AWSLog.error(LogId.ManabiIdSaveFailed)
            }
        } else {
            appStorage().saveSendManabiIDFailed(true)
            Logger.e("send manabi id failed")
            AWSLog.error(LogId.ManabiIdSaveFailed)
        }
    }

}
