package jp.co.norvivel.manabi.home

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import aws.model.MaintenanceFeature

import com.orhanobut.logger.Logger

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.CalendarAlarmReceiver
import jp.co.norvivel.manabi.moshimsg.MoshiMsgTimeLineActivity

import org.json.JSONObject

const val PERMISION_CAMERA = 1003
const val RequestCodeLogin = 1

/**
 * 機能メンテナンス(close)を確認し、該当する場合はポップアップを表示する
 * @param feature_id 機能ID
 * @param context Context
 *
 * @return true:メンテナンス/false:メンテナンスでない
 */
fun chkFeatureMaintenanceCloseWithPopup(feature_id: String, context: Context): Boolean {
    // 最初に一致した機能を対象とする
    val feature = appContext().startInfo?.maintenance?.features?.firstOrNull { it.feature == feature_id }
    // A "close" check uses the first entry with this feature id, but getFeatureMaintenanceAlert
    // uses the last one, so duplicate ids can give both results. The dialog cannot be cancelled
    // and its OK button only dismisses it. True is returned at once, without waiting for the
    // dialog.
    if (feature != null && feature.type == "close") {
        AlertDialog.Builder(context)
            .setTitle(feature.title)
            .setMessage(feature.message)
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> }
            .create()
            .show()
        return true
    }
    return false
}

/**
 * 機能メンテナンス(close)を確認する
 * @param feature_id 機能ID
 *
 * @return true:メンテナンス/false:メンテナンスでない
 */
fun chkFeatureMaintenanceClose(feature_id: String): Boolean {
    // 最初に一致した機能を対象とする
    val feature = appContext().startInfo?.maintenance?.features?.firstOrNull { it.feature == feature_id }
    return feature != null && feature.type == "close"
}

/**
 * 機能メンテナンス(alert)を取得する
 * @param feature_id 機能ID
 *
 * @return alertの場合は対象機能、それ以外はnull
 */
fun getFeatureMaintenanceAlert(feature_id: String): MaintenanceFeature? {
    // 最後に一致した機能を対象とする
    val feature = appContext().startInfo?.maintenance?.features?.lastOrNull { it.feature == feature_id }
    if (feature != null && feature.type == "alert") {
        return feature
    }
    return null
}

/**
 * push通知のデータを処理する
 * @param activity Activity
 */
fun handlePushMessage(activity: Activity) {
    if (appContext().pushData == null) {
        return
    }
    // The push data is cleared before handling, so it is processed once even if a later step
    // returns early or throws.
    val pushData = appContext().pushData!!
    appContext().pushData = null

    // A pinpoint_url key takes priority over the action keys. A blank URL consumes the message and
    // opens nothing.
    val pinpointUrl = pushData.getString("pinpoint_url")
    if (pinpointUrl != null) {
        if (pinpointUrl.isNotBlank()) {
            appContext().pushFlg = true
            Common.openURLIn(pinpointUrl, activity)
        }
        return
    }

    val action = pushData.getString("action") ?: return
    val id = pushData.getString("id") ?: return
    // The tap is logged before data is checked, so a push with no data is still counted. pushFlg
    // is set only when data is present.
    GA.event("tap_push_notification", mapOf("id" to id, "action" to action))
    val data = pushData.getString("data") ?: return
    appContext().pushFlg = true
    // Bad JSON or a missing "url" or "message_id" key is logged and dropped. An unknown action
    // does nothing, though pushFlg is already set.
    try {
        when (action) {
            "open_url_inapp" -> {
                val url = JSONObject(data).getString("url")
                Common.openURLIn(url, activity)
            }
            "show_message" -> {
                // While mail is closed for maintenance or hidden, the message push is dropped
                // silently.
                if (!chkFeatureMaintenanceClose("mail") && Common.showMail()) {
                    val msgId = JSONObject(data).getString("message_id")
                    handlePushMoshiMsg(msgId, activity)
                }
            }
            "open_url_browser" -> {
                val url = JSONObject(data).getString("url")
                Common.openURLOut(url, activity)
            }
        }
    } catch (e: Throwable) {
        Logger.e(e, "")
    }
}

/**
 * メッセージのタイムライン画面を開く
 * @param anaId メッセージID
 * @param activity Activity
 */
fun handlePushMoshiMsg(anaId: String, activity: Activity) {
    val intent = Intent(activity, MoshiMsgTimeLineActivity::class.java)
    intent.putExtra("anaId", anaId)
    activity.startActivity(intent)
}

/**
 * カレンダーログインアラーム追加 push通知判断
 * @param context Context
 */
fun calendarLoginAddNotification(context: Context) {
    val pushList = appStorage().calendarPush
    if (pushList.isNullOrEmpty()) {
        return
    }
    pushList.forEach {
        // アラームリクエストIDがあれば処理しない
        if (it.alarmRequestId.isNotBlank()) return@forEach

        // 時間
        val timeStr = "${it.pushDateStr} ${it.pushTimeStr}"
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPAN)
        // The parse joins date and time with a space, e.g. "yyyy-MM-dd" + " " + "18:30", and reads
        // it in the device time zone.
        val pushTime = sdf.parse(timeStr, ParsePosition(0)).time
        // アラームセットした時間より現時間の方が大きければ処理しない
        if(pushTime > System.currentTimeMillis()) {
            val intent = Intent(context, CalendarAlarmReceiver::class.java)
            // 例：マナビジョン          18:30
            var title = "マナビジョン          ${it.pushTimeStr}"
            var nm = it.pushNm
            if (nm.isNullOrBlank()) {
                nm = "無題"
            }
            var contentt = it.pushContent
            if (contentt.isNullOrBlank()) {
                contentt = "カレンダーに登録された予定のお知らせです"
            }
            val content = listOf(nm, contentt).joinToString("\n")
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            // A separate request code per alarm keeps their PendingIntents apart. Intents that
            // differ only in extras count as the same PendingIntent.
            val alarmRequestId = System.currentTimeMillis().toInt()
            it.alarmRequestId = alarmRequestId.toString()
            val pIntent =
                PendingIntent.getBroadcast(
                    context, alarmRequestId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // On Android 12+ without exact-alarm permission, setExact would throw. The inexact
            // alarm may fire later than pushTime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pushTime, pIntent)
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, pushTime, pIntent)
            }
        }
    }
    // The list is stored again so the alarmRequestId values set in place are saved.
    appStorage().calendarPush = pushList
}

/**
 * マイページ / シンロマップ / シンロPG / マナビコンパス メンテナンスを設定する
 */
fun setDatanetMaintenance() {
    val mypageFeature = MaintenanceFeature()
    mypageFeature.feature = "mypage"
    mypageFeature.type = "close"

    val shinromapFeature = MaintenanceFeature()
    shinromapFeature.feature = "shinromap"
    shinromapFeature.type = "close"

    val shinropgFeature = MaintenanceFeature()
    shinropgFeature.feature = "shinropg"
    shinropgFeature.type = "close"

    val manabiCompassFeature = MaintenanceFeature()
    manabiCompassFeature.feature = "manabiCompass"
    manabiCompassFeature.type = "close"

    var featureList: MutableList<MaintenanceFeature> = ArrayList()
    featureList.add(mypageFeature)
    featureList.add(shinromapFeature)
    featureList.add(shinropgFeature)
    featureList.add(manabiCompassFeature)

    // This replaces the whole feature list, dropping other entries such as "mail". It does nothing
    // when maintenance is null.
    appContext().startInfo?.maintenance?.features = featureList
}

/**
 * ターゲットメンテ有無を確認する（マイページ / シンロマップ / シンロPG / マナビコンパス）
 * @param feature_id 機能（「mypage」、「shinromap」、「shinropg」、「manabiCompass」）
 *
 * @return true:メンテナンス/false:メンテナンスでない
 */
fun checkDatanetMaintenance(feature_id: String): Boolean {

    // Global maintenance overrides per-feature entries. Otherwise only the first matching entry is
    // checked.
    var isMaintenance = appContext().startInfo?.maintenance?.isMaintenance ?: false
    if (!isMaintenance) {
        appContext().startInfo?.maintenance?.features?.let { featureList ->
            val targetFeature = featureList.filter { it.feature == feature_id }
            if (targetFeature.isNotEmpty() && targetFeature[0].type == "close") {
                isMaintenance = true
            }
        }
    }
    return isMaintenance
}

/**
 * カメラログインアラーム追加
 * @param context Context
 */
fun cameraLoginAddNotification(context: Context) {
    // カメラログインアラーム表示日付
    val cameraLoginDays = arrayOf(2, 4, 9, 19, 29)
    // カメラプッシュ通知におけるログイン日数
    val totalLoginDaysByCameraPush = appContext().cameraTotalLoginDays
    // カメラログインアラーム(毎回ALARM_REQUEST_CODE=20)
    val ALARM_REQUEST_CODE = 20

    // ログイン日数
    if (cameraLoginDays.contains(totalLoginDaysByCameraPush)) {
        // finishedList lets each login day schedule its alarm only once.
        val finishedList = appStorage().cameraPushFinishedList
        if (!finishedList.contains(totalLoginDaysByCameraPush.toString())) {

            // 翌日の19時にする
            var dateCal = Calendar.getInstance()
            dateCal.time = Date()
            // Calendar is lenient, so day + 1 rolls over month and year ends.
            dateCal.set(
                Calendar.DAY_OF_MONTH,
                dateCal.get(Calendar.DAY_OF_MONTH) + 1
            )
            val pattern = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
            val date1 = pattern.format(dateCal.time)+" 19:00:00"
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
            val pushTime = sdf.parse(date1, ParsePosition(0)).time
            // アラームをセットする
            val intent = Intent(context, CameraAlarmReceiver::class.java)
            // The fixed code 20 means a new camera alarm replaces a pending one, and cancel can
            // find it.
            val alarmRequestId = ALARM_REQUEST_CODE
            val pIntent =
                PendingIntent.getBroadcast(
                    context, alarmRequestId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pushTime, pIntent)
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, pushTime, pIntent)
            }

            // 通知送信完了日数リストに追加する
            val mList = mutableListOf<String>()
            mList.addAll(finishedList)
            mList.add(totalLoginDaysByCameraPush.toString())
            appStorage().cameraPushFinishedList = mList
        }
    }

    val loginDays = arrayOf(3, 5, 10, 20, 30)
    // "HH:mm:ss" is zero-padded 24-hour time, so string comparison matches time order.
    val currentTime = SimpleDateFormat("HH:mm:ss", Locale.JAPAN).format(Date())
    // 19時前にアプリ起動した場合、カメラログインアラーム解除 且つ 通知送信完了日数リストに残す
    if (loginDays.contains(totalLoginDaysByCameraPush) && currentTime < "19:00:00") {
        // カメラログインアラーム解除
        cancelCameraLoginNotification(context, ALARM_REQUEST_CODE)
    }
}

/**
 * カメラログインアラーム 解除
 * @param context Context
 * @param requestCode リクエストコード
 */
fun cancelCameraLoginNotification(context: Context, requestCode: Int) {
    // カメラアラームのPendingIntentの作成
    val intent = Intent(context, CameraAlarmReceiver::class.java)
    // To match the alarm for cancel, the same component and request code are needed. Flags are
    // ignored in the match.
    val pIntent =
        PendingIntent.getBroadcast(
            context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE
        )

    //PendingIntentのアラームの解除
    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    am.cancel(pIntent)
}
