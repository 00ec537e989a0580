/*
 * Runs an action only when notification permission is held and the app's notifications are on, and
 * asks for whatever is missing. checkNotificationPermissionsAndSettings either runs the action,
 * shows the settings dialog, or on Android 13 and later stores the action in a file-level variable
 * and requests POST_NOTIFICATIONS. The Activity must pass its permission result to
 * onNotificationPermissionsResult, which takes the stored action and runs the whole check again.
 * Only one pending action is held, so a second request made before the first answer replaces it.
 */
package jp.co.norvivel.manabi.timer.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.timer.Reminder_addNextNotification

/**
 * Results are matched on this code alone, so the Activity must not use it for other permission
 * requests.
 */
private const val REQUEST_POST_NOTIFICATIONS = 1001

// 権限リクエスト中の処理。結果を受け取ったら実行する
private var pendingAction: (() -> Unit)? = null

/** 端末の通知設定がオンかどうか */
fun isAllowNotification(context: Context): Boolean {
    return NotificationManagerCompat.from(context).areNotificationsEnabled()
}

/**
 * 通知権限と通知設定を確認し、どちらも許可されていればactionを実行する。
 * 権限がない場合はリクエストし、結果はonNotificationPermissionsResultで受け取る。
 * 通知設定がオフの場合は設定画面を案内する
 */
fun Activity.checkNotificationPermissionsAndSettings(action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
        pendingAction = action
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_POST_NOTIFICATIONS)
    } else if (!isAllowNotification(this)) {
        showNotificationSettingDialog()
    } else {
        action()
    }
}

/** onRequestPermissionsResultから呼ぶ。許可されたら保留中の処理を続ける */
fun Activity.onNotificationPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode != REQUEST_POST_NOTIFICATIONS) return
    val action = pendingAction
    // Cleared before use, so the re-check can store the action again cleanly, and a stray result
    // with no request behind it runs nothing.
    pendingAction = null
    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // Checked again instead of run directly, because the app's notification setting can still
        // be off after the permission is granted.
        action?.let { checkNotificationPermissionsAndSettings(it) }
    } else {
        showNotificationSettingDialog()
    }
}

private fun Activity.showNotificationSettingDialog() {
    AlertDialog.Builder(this)
        .setTitle(getString(R.string.confirmation))
        .setMessage("通知設定はオフになっています、オンに設定しますか？")
        .setPositiveButton(getString(R.string.ok)) { _, _ ->
            startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            )
        }
        .setNegativeButton(getString(R.string.cancel), null)
        .create()
        .show()
}

/** 再起動・時刻変更などでアラームが消えた後に、リマインダーを登録し直す */
fun startScheduleReminder(context: Context) {
    Reminder_addNextNotification(context)
}
