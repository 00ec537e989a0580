/*
 * Shows the settings screen: a back arrow, a link to the system notification settings for this
 * app, a registration-change page and two switches backed by appStorage. Each switch is loaded
 * from storage in onCreate and writes every change straight back. onResume re-evaluates the login
 * state, so the registration-change button matches the current session each time the screen
 * returns to the foreground.
 */
package jp.co.norvivel.manabi.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.SwitchCompat

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage

import android.widget.ImageView

class SettingActivity : ManabiBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        findViewById<ImageView>(R.id.iv_setting_nav_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        findViewById<FrameLayout>(R.id.btn_goto_setting).setOnClickListener {
           gotoSetting()
        }
        findViewById<FrameLayout>(R.id.btn_register_change).setOnClickListener {
            Common.openManabiIn("wi/gy1/prgchg/RegistrationChange.do", this)
        }

        // アプリ終了時に確認する
        findViewById<SwitchCompat>(R.id.sw_close_query).isChecked = appStorage().getBrowserCloseQuery()
        // The listener is attached after the switch is loaded from storage, so the initial
        // assignment does not write the same value back.
        findViewById<SwitchCompat>(R.id.sw_close_query).setOnCheckedChangeListener { _, isChecked ->
            appStorage().setBrowserCloseQuery(isChecked)
        }
        // スリープさせない
        findViewById<SwitchCompat>(R.id.sw_keep_screen).isChecked = appStorage().getKeepScreen()
        findViewById<SwitchCompat>(R.id.sw_keep_screen).setOnCheckedChangeListener { _, isChecked ->
            appStorage().setKeepScreen(isChecked)
        }
    }

    // アプリの通知設定画面を開く
    private fun gotoSetting() {
        val intent = Intent()
        // Newer Android versions read the android.provider.extra.APP_PACKAGE extra, and older ones
        // read app_package and app_uid, so all three are set.
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("app_package", packageName)
        intent.putExtra("app_uid", applicationInfo.uid)
        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Running in onResume picks up a login or logout that happened on another screen.
        updateList()
    }

    private fun updateList() {
        if (Common.isLogin()){
            findViewById<FrameLayout>(R.id.btn_register_change).visibility = View.VISIBLE
        }else{
            // INVISIBLE keeps the button's space in the layout, so the rows below it do not shift.
            findViewById<FrameLayout>(R.id.btn_register_change).visibility = View.INVISIBLE
        }
    }
}
