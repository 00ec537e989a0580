/*
 * Posts a local calendar notification when an alarm broadcast arrives, and cancels a stored one on
 * request. onReceive reads the title and content extras and builds a high-priority notification.
 * Tapping it opens CalendarActivity with isFromCalendarLocalPush set to "1", or the home screen
 * when logged out. onReceive also clears the stored calendarIntent. Calendar_cancelNotifications
 * acts only when an intent is stored: it clears it, cancels the alarm held in it and removes the
 * notification with the given code.
 */
package jp.co.norvivel.manabi.calendar

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import java.security.SecureRandom

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity

class CalendarAlarmReceiver : BroadcastReceiver() {

    /**
     * Random per receiver instance, and used both as the PendingIntent request code and as the
     * notification id, so separate broadcasts do not replace each other's notification.
     */
    var requestCode: Int = SecureRandom().nextInt(Integer.MAX_VALUE)

    override fun onReceive(context: Context?, intent: Intent?) {

        appContext().calendarIntent = null

        var targetIntent = Intent(context, CalendarActivity::class.java)
        targetIntent.putExtra("isFromCalendarLocalPush", "1")
        // SINGLE_TOP together with CLEAR_TOP reuses a running CalendarActivity instead of stacking
        // another one.
        targetIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP

        // ログインしていない場合、ホーム画面に遷移
        if (!Common.isLogin()) {
            targetIntent = Intent(context, HomeBottomBaseActivity::class.java)
            targetIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        val contentPendingIntent = PendingIntent
            .getActivity(
                context,
                requestCode,
                targetIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

// notification

        val title = intent!!.getStringExtra("title")
        val messageBody = intent.getStringExtra("content")

        val builder = NotificationCompat.Builder(context!!, "push")
            .setContentTitle(title)
            .setShowWhen(true)
            .setContentText(messageBody)
            .setSubText("通知詳細")
            .setSmallIcon(R.drawable.ic_baseline_notifications_24)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(contentPendingIntent)
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    messageBody
                )
            )

        NotificationManagerCompat.from(context).run {
            notify(requestCode, builder.build())
        }
    }

}

/**
 * ローカルのカレンダー通知をキャンセルする
 * @param context コンテキスト
 * @param requestCode リクエストコード
 */
fun Calendar_cancelNotifications(context: Context, requestCode: Int) {

    val targetIntent = appContext().calendarIntent

    // もし指定がある場合は通知をキャンセルする
    targetIntent?.let { intent ->
        appContext().calendarIntent = null

        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(intent)

        NotificationManagerCompat.from(context).apply {
            cancel(requestCode)
        }
    }
}
