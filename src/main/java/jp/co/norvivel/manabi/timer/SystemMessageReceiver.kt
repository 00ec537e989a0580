/*
 * Re-arms reminders after a clock, time zone or locale change, boot, an update of this app, or a
 * change in exact-alarm permission, by handing the context to startScheduleReminder. A null intent
 * is ignored, a null context skips the call, and any other action is only logged.
 */
package jp.co.norvivel.manabi.timer

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.timer.utils.startScheduleReminder

class SystemMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        Logger.i("Action ${intent.action}")

        when(intent.action) {
            /**
             * ロケール変更通知
             * タイムゾーン変更通知
             * 時間変更通知
             */
            Intent.ACTION_LOCALE_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_TIME_CHANGED -> {
                context?.let {
                    startScheduleReminder(it)
                }
                return
            }

            /**
             * 端末起動完了通知
             * アプリ自体のアップデート通知
             * アラーム権限状態変更通知（権限が付与された場合のみ）
             */
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED  -> {
                context?.let {
                    startScheduleReminder(it)
                }
                return
            }

        }

        // Reached only for unmatched actions, since each branch returns.
        Logger.i("Unknown broadcast"+intent)

    }
}
