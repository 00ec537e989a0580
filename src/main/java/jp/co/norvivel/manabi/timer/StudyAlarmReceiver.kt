/*
 * Posts the local notification when a scheduled alarm fires. Study-timer ends and weekly reminders
 * both arrive here and are told apart by the isReminder extra. Each receipt first arms the next
 * reminder, then picks the screen the notification opens from login and stored timer state.
 * Posting is skipped while the countdown screen is in front of an unlocked device.
 */
package jp.co.norvivel.manabi.timer

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import kotlin.math.floor

class StudyAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            // This runs on every receipt that has a context, study alarms included, so the next
            // reminder is armed again even when this receipt posts nothing.
            Reminder_addNextNotification(it)
        }

        var isReminder = false
        var title: String? = null
        if (intent != null) {
            isReminder = intent.getBooleanExtra("isReminder", false);
            title = intent.getStringExtra("title")
        }

        // A fired study alarm is spent, so its stored PendingIntent is dropped, and
        // Study_cancelNotifications then returns early.
        if (!isReminder) {
            val appContext = appContext()
            appContext.studyIntent = null
        }

        // Not logged in opens the home screen. When logged in, a nonzero fragemntFlg or a study
        // status other than FINISH or RUN opens the timer top screen. The finish screen opens only
        // for FINISH or RUN with fragemntFlg 0.
        val intentActivity = when {
            !Common.isLogin() -> {
                //非ログイン
                Intent(context, HomeBottomBaseActivity::class.java).apply {
                    this.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }

            }
            appStorage().getTimerTopPageInfo().fragemntFlg != 0
            || !(
                appStorage().getStudyStatus() == Status.FINISH.name
                || appStorage().getStudyStatus() == Status.RUN.name
            ) -> {
                //ログイン中 タイマーTOP画面
                Intent(context, TimeBottomBaseActivity::class.java).apply {
                    this.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            }
            else -> {
                //ログイン中 タイマーTOP以外
                Intent(context, TimerFinishActivity::class.java).apply {
                    this.flags =
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            }
        }

        // Tells the opened screen the source: "0" for a reminder, "1" for a study alarm.
        intentActivity.putExtra("isFromTimerLocalPush", if (isReminder) "0" else "1")

        val manager = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        var topActivity: ComponentName? = null
        // Before Android M the most recent running task is read. From M on, the first of this
        // app's own tasks is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("deprecation")
            if (!manager.getRunningTasks(1).isNullOrEmpty()) {
                @Suppress("deprecation")
                topActivity = manager.getRunningTasks(1)[0].topActivity
            }
        } else {
            if (!manager.appTasks.isNullOrEmpty()) {
                topActivity = manager.appTasks[0].taskInfo.topActivity
            }
        }

        // The check below skips posting only when the countdown screen is on top and the device is
        // unlocked, so a locked device still gets the notification.
        val kmanager =  context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        // タイマー画面表示されていたら、通知しない
        // 画面スリープなど画面が見れならない環境では、キーロックかどうかを見ても
        if (topActivity?.className == "jp.co.norvivel.manabi.timer.TimerCountdownActivity" && !kmanager.isDeviceLocked) {
            return
        } else {
            // Each notification kind uses its own request code, so FLAG_UPDATE_CURRENT replaces
            // only the extras of the previous notification of the same kind.
            val pendingIntent = PendingIntent.getActivity(context, if (isReminder) 12 else NotificationIdStudy, intentActivity, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            val s = appStorage().getAlarmTimes()
            // Splits the stored seconds into whole hours and leftover minutes, and drops seconds
            // under a minute. For example, 5400 gives h = 1 and m = 30.
            var h = floor(s / 3600.0).toInt()
            var m = (s - h * 3600) / 60 % 60

            val builder = NotificationCompat
                .Builder(context, "push")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setVibrate(longArrayOf(0, 500, 1000))
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            var msg = title ?: ""

            if (isReminder) {
                builder.setContentTitle(context.getString(R.string.reminder_notification_title))
                    .setContentText(msg)
            } else {
                msg = "「勉強開始から${String.format("%2d", h)}時間${String.format("%2d", m)}分たったよ！ 結果を記録しよう！」"
                builder.setContentText(msg)
                    .setContentTitle("マナビジョン　勉強タイマー")
                    .setSubText("通知詳細")
            }

            // Big-text style lets the whole message show when the notification is expanded.
            var bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(msg)
            builder.setStyle(bigTextStyle)


            val nc = NotificationManagerCompat.from(context)
            // The id matches the request code above, so a new notification replaces only the
            // previous one of its own kind.
            nc.notify(if (isReminder) 12 else NotificationIdStudy, builder.build())

            Logger.d("timer show at " + System.currentTimeMillis())
        }
    }
}
