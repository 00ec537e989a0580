/*
 * Starts the portfolio screens from any Activity. Each writeRecord method launches one record
 * activity for result under the shared requestEditRecord code, so the caller's onActivityResult
 * tells them apart only by the activity it started. top checks things in a fixed order: first a
 * maintenance check that can stop it, then a login prompt, then an optional maintenance notice.
 * Only after those does it call checkAds, which picks the destination from the ads_flg cookie.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.home.LoginActivity
import jp.co.norvivel.manabi.home.chkFeatureMaintenanceCloseWithPopup
import jp.co.norvivel.manabi.home.getFeatureMaintenanceAlert

object PfoCommon {
    //----------------------------------------------------
    // Record Write (Starts referred by intent)
    //----------------------------------------------------
    fun writeRecordDaily(context: Activity) {
        val i = Intent(context, PfoRecordDailyActivity::class.java)
        context.startActivityForResult(i, requestEditRecord)
    }

    fun writeRecordCareer(context: Activity, openCampus: Boolean) {
        val i = Intent(context, PfoRecordCareerActvity::class.java)
        i.putExtra("openCampus", openCampus)
        context.startActivityForResult(i, requestEditRecord)
    }

    fun writeRecordReview(context: Activity) {
        val i = Intent(context, PfoRecordReviewActivity::class.java)
        context.startActivityForResult(i, requestEditRecord)
    }

    fun writeRecordAssessment(context: Activity, examId: String = "") {
        val i = Intent(context, PfoRecordAssessmentActivity::class.java)
        // The exam id is always sent as the initialId extra, using the default when the caller
        // gives none.
        i.putExtra("initialId", examId)
        context.startActivityForResult(i, requestEditRecord)
    }

    fun top(context: Activity) {
        // If this check returns true, top returns at once, with no login prompt and no navigation.
        if (chkFeatureMaintenanceCloseWithPopup("mpf", context)) {
            return
        }
        // A logged-out user gets only a confirmation dialog. Accepting opens LoginActivity for
        // result with request code 1, and top does not go on to the portfolio by itself.
        if (!Common.isLogin()) {
            AlertDialog.Builder(context)
                .setTitle("確認")
                .setMessage("「ポートフォリオ」のご利用にはログインが必要です。ログインしますか？")
                .setCancelable(false)
                .setPositiveButton("ログイン") { _, _ ->
                    val intent = Intent(context, LoginActivity::class.java)
                    context.startActivityForResult(intent, 1)
                }
                .setNegativeButton("やめる") { _, _ -> }
                .create()
                .show()
            return
        }
        // feature maintenance
        val ma = getFeatureMaintenanceAlert("mpf")
        // A non-null alert holds back checkAds until OK is pressed, and the dialog can't be
        // cancelled, so OK is the only way forward.
        if (ma != null) {
            AlertDialog.Builder(context)
                .setTitle(ma.title)
                .setMessage(ma.message)
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    checkAds(context)
                }
                .create()
                .show()
        } else {
            checkAds(context)
        }
    }

    fun checkAds(context: Activity) {
        // Only the exact string "1" opens PfoTopActivity; any other value opens the introduction
        // page through Common.openManabiIn.
        if (WebCookie.getCookie("ads_flg") == "1") { // ads_flg:1
            context.startActivity(Intent(context, PfoTopActivity::class.java))
        } else {
            Common.openManabiIn("portfolio/introduction/", context)
        }
    }
}
