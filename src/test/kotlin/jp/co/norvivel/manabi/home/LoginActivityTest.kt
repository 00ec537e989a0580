/*
 * Robolectric test that follows one member through a failed and a successful login, a session
 * refresh, a refresh that cannot reach the server, and logout from the drawer. submit fills both
 * fields, taps submit and settles, so each assertion sees the finished request. The steps share
 * one home and must run in this order, because each relies on the session the previous one left.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.widget.EditText
import android.app.AlertDialog
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private fun submit(login: Activity, id: String, password: String) {
        login.findViewById<EditText>(R.id.input_user_id).setText(id)
        login.findViewById<EditText>(R.id.input_pwd).setText(password)
        login.findViewById<View>(R.id.btn_submit).performClick()
        AppHost.settle()
    }

    @Test
    fun loginWithIdAndPasswordRefreshThenLogout() {
        appStorage().setShownTutorial()
        val app = RuntimeEnvironment.getApplication()
        AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val home = AppHost.next() as HomeBottomBaseActivity
        home.findViewById<View>(R.id.btn_login).performClick()
        val login = AppHost.next()!!

        // A wrong password keeps the screen open with an error and leaves the member logged out.
        submit(login, "sassi0000001", "wrong-password")
        assertTrue(AppHost.texts(login).contains("ログイン失敗"))
        assertFalse(login.isFinishing || Common.isLogin())

        submit(login, "sassi0000001", "Manabi2026")
        assertTrue(login.isFinishing && Common.isLogin())
        assertEquals("3", WebCookie.getDigiGrade())
        // The id was typed in lower case and is stored in upper case.
        assertEquals("SASSI0000001", appStorage().getSnsLoginInfo().userid)
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null)

        val session = WebCookie.fnsssoSessionKey
        // Starting the refresh screen directly must produce a new session key while the member
        // stays logged in.
        AppHost.start(Intent(home, RefreshLoginActivity::class.java))
        assertNotEquals(session, WebCookie.fnsssoSessionKey)
        assertTrue(Common.isLogin())
        // offline (a host that can't be reached), the refresh fails and the member stays logged in
        val psv = WebCookie.psv
        // The offline environment points the app at a host it cannot reach. It is reset right
        // after the refresh so later steps use the normal host.
        appStorage().webEnv = "offline"
        CookieManager.getInstance().setCookie(appContext().manabiHost, "psv=$psv")
        AppHost.start(Intent(home, RefreshLoginActivity::class.java))
        appStorage().webEnv = ""
        // An unreachable server must not count as an expired psv.
        assertFalse(appContext().psvExpired)
        assertTrue(Common.isLogin())

        // with a brochure in the cart the logout goes to the server, which ends the app's session
        CookieManager.getInstance().setCookie(appContext().manabiHost, "manabi-shiryolist=1015|01")
        home.findViewById<View>(R.id.menu_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertTrue(AppHost.texts(home).contains("ログアウトしました"))
        assertFalse(Common.isLogin())
        // Logout clears the grade and the stored session id.
        assertEquals("", WebCookie.getDigiGrade())
        assertEquals("", appStorage().getSnsLoginInfo().sessionId)
    }
}
