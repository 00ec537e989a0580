/*
 * Provides a developer screen for switching the web and AWS environments, sharing the push token
 * and setting a test session cookie in the WebView cookie store. The chosen web environment goes
 * into appStorage().webEnv, which request classes such as CheckOrders read to pick a host. The AWS
 * choice is saved with setAWSSDK. When either value changes, the screen calls logout and clears
 * the stored login state. Any choice in the AWS dialog then shuts the process down.
 */
package jp.co.norvivel.manabi.home

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.SnsLoginInfo

import kotlin.system.exitProcess

class DevActivity : ManabiBaseActivity() {
    /**
     * The entry at index 0 stands for production and is stored as an empty string; every other
     * label is stored exactly as shown.
     */
    val webEnvs = arrayOf(
        "本番",
        "K",
        "UT",
        "D",
        "D2",
        "D3",
        "D4",
        "D5",
        "UT2",
        "D6"
    )


    /**
     * Index 0 again means production, stored as an empty string, so only "dev" is saved as text.
     */
    val awsEnvs = arrayOf(
        "本番",
        "dev"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev)

        // Both labels show the stored settings each time the screen is created.
        updateWebEnv()
        updateAWSEnv()

        findViewById<FrameLayout>(R.id.btn_web).setOnClickListener {
            showWebEnvList()
        }

        findViewById<FrameLayout>(R.id.btn_aws).setOnClickListener {
            showAWSEnvList()
        }

        findViewById<FrameLayout>(R.id.btn_push_token).setOnClickListener {
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                // The push token is handed to the system share chooser as plain text.
                putExtra(Intent.EXTRA_TEXT, appStorage().getPushToken())
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(intent, null)
            startActivity(shareIntent)
        }

        findViewById<FrameLayout>(R.id.btn_fnssso_https_key_sessionkey_set).setOnClickListener {


            // The dialog reports auto-login as on if either the normal or the SNS flag is set.
            val autoLoginState =
                if (appStorage().getAutoLogin() || appStorage().getSnsAutoLogin()) "自動ログインが有効" else "自動ログインが無効"

            val msg = "$autoLoginState"  + "  fnssso_https_key_sessionkey=abcd"

            AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage(msg)
                .setPositiveButton("変更") { _, _ ->

                    val cm = CookieManager.getInstance()
                    // Cookies are accepted before the value is set, and flush writes the cookie
                    // store to disk so later WebView loads can see it.
                    cm.setAcceptCookie(true)
                    cm.setCookie("learning.example", "fnssso_https_key_sessionkey=abcd; domain=learning.example; path=/")
                    cm.flush()
                }
                .create()
                .show()
        }

    }

    fun updateWebEnv() {
        // A blank value is shown as the production label, matching index 0 in the list.
        if (appStorage().webEnv.isBlank())
            findViewById<TextView>(R.id.txt_web).text = "本番"
        else
            findViewById<TextView>(R.id.txt_web).text = appStorage().webEnv
    }

    fun updateAWSEnv() {
        if (appStorage().getAWSSDK().isBlank())
            findViewById<TextView>(R.id.txt_aws).text = "本番"
        else
            findViewById<TextView>(R.id.txt_aws).text = appStorage().getAWSSDK()
    }

    fun showWebEnvList() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Web環境")
        // When the stored value is not in the list, indexOf gives -1 and the dialog starts with no
        // item checked.
        val selected =
            if (appStorage().webEnv.isBlank()) 0 else webEnvs.indexOf(appStorage().webEnv)


        builder.setSingleChoiceItems(webEnvs, selected) { di, index ->
            val env = if (index == 0) "" else webEnvs[index]
            // Picking the current environment again changes nothing and only closes the dialog.
            if (env != appStorage().webEnv) {
                appStorage().webEnv = env
                // The block clears the DMP segment and the SNS login info and turns off both
                // auto-login flags, so no saved login carries over to the new environment.
                logout {
                    sendLogoutToServer()
                    Logger.i("logout success")
                    appStorage().setDMPSegment(null)
                    appStorage().setSnsLoginInfo(SnsLoginInfo())
                    appStorage().setSnsAutoLogin(false)
                    appStorage().setAutoLogin(false)
                }
                // The label is refreshed right away with the value just stored.
                updateWebEnv()
            }
            di.dismiss()
        }
        builder.setNegativeButton("Cancel", null)
        val dialog = builder.create()
        dialog.show()
    }

    fun showAWSEnvList() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("AWS")

        // As with the web list, a stored value outside awsEnvs gives -1, so no item starts
        // checked.
        val selected =
            if (appStorage().getAWSSDK().isBlank()) 0 else awsEnvs.indexOf(appStorage().getAWSSDK())
        builder.setSingleChoiceItems(awsEnvs, selected) { di, index ->
            val sdk = if (index == 0) "" else awsEnvs[index]
            // Only a changed value is saved and followed by logout, but the shutdown below runs
            // either way.
            if (sdk != appStorage().getAWSSDK()) {
                appStorage().setAWSSDK(sdk)
                logout {
                    sendLogoutToServer()
                    Logger.i("logout success")
                    appStorage().setDMPSegment(null)
                    appStorage().setSnsLoginInfo(SnsLoginInfo())
                    appStorage().setSnsAutoLogin(false)
                    appStorage().setAutoLogin(false)
                }
                updateAWSEnv()
            }
            di.dismiss()
            // Any selection terminates the app
            finishAffinity()
            // finishAffinity closes this task's activities and exitProcess then ends the process,
            // so the app starts fresh on its next launch.
            exitProcess(0)
        }
        builder.setNegativeButton("Cancel", null)
        val dialog = builder.create()
        dialog.show()
    }




}
