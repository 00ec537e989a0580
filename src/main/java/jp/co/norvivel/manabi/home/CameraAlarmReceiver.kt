/*
 * On each broadcast, posts a high-priority notification on the "push" channel. Tapping it opens
 * HomeBottomBaseActivity with isFromCameraLocalPush set to "1", and the notification is dismissed.
 */
package jp.co.norvivel.manabi.home

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import jp.co.norvivel.manabi.R

/**
 * カメラログインアラーム（翌日19時）の通知を表示する
 * タップでホーム画面を開く（isFromCameraLocalPush="1"）
 */
class CameraAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // cameraLoginAddNotification と同じリクエストコード
        val requestCode = 20

        val targetIntent = Intent(context, HomeBottomBaseActivity::class.java)
        targetIntent.putExtra("isFromCameraLocalPush", "1")
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP removes any
        // activities above an existing home screen so the tap returns to it.
        targetIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        // FLAG_UPDATE_CURRENT puts the new extras into any existing PendingIntent with the same
        // request code. FLAG_IMMUTABLE prevents the intent from being changed by whoever fires it.
        val contentPendingIntent = PendingIntent.getActivity(
            context,
            requestCode,
            targetIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val messageBody = "今日ログインするとカメラの新しいスタンプが使えるようになります"
        val builder = NotificationCompat.Builder(context, "push")
            .setContentTitle("カメラ")
            .setContentText(messageBody)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(contentPendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))

        // Using requestCode as the notification id means a repeated alarm replaces the earlier
        // notification instead of adding a second one.
        NotificationManagerCompat.from(context).notify(requestCode, builder.build())
    }
}
