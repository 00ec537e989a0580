/*
 * Robolectric tests of app start from the launcher. One covers a first start through the tutorial
 * and the terms to a logged-out home. The other covers a start with a stored login, which logs in
 * again before home. Both take screens in the order they are started and hand results back to the
 * launcher with receiveResult, after which the launcher moves on to home.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.WebCookie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    @Test
    fun firstStartShowsTutorialAndTermsThenHome() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val tutorial = AppHost.next() as TutorialActivity
        // A UUID is already stored on the first start, before any tutorial page is paged.
        assertTrue(appStorage().getUUID().isNotBlank())

        // paged with 次へ, every page shows its image; the tap on the last one asks for the terms
        val pager = tutorial.findViewById<ViewPager>(R.id.pager)
        for (page in 0 until pager.adapter!!.count) {
            // Pages are found among the fragments by index, since the pager may also hold
            // neighbouring pages.
            val shown = tutorial.supportFragmentManager.fragments.filterIsInstance<TutorialPage>().first { it.index == page }
            assertNotNull(shown.requireView().findViewById<ImageView>(R.id.img).drawable)
            // The right-hand button moves to the next page. Idling lets the pager settle before
            // the next page is looked up.
            tutorial.findViewById<View>(R.id.text_right).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The terms dialog appears only after the tap on the last page, and its title ends with
        // 利用規約.
        assertTrue(AppHost.texts(tutorial).any { it.endsWith(" 利用規約") })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        // Accepting the terms both finishes the tutorial and records it as shown.
        assertTrue(tutorial.isFinishing && appStorage().hasShownTutorial())

        // The launcher goes on to home even with RESULT_CANCELED. Home shows the login button
        // because no one is logged in.
        shadowOf(launcher).receiveResult(tutorial.intent, Activity.RESULT_CANCELED, null)
        AppHost.settle()
        val home = AppHost.next()
        assertTrue(home is HomeBottomBaseActivity)
        assertEquals(View.VISIBLE, home!!.findViewById<View>(R.id.btn_login).visibility)
    }

    @Test
    fun startWhileLoggedInLogsInAgainThenHome() {
        appStorage().setShownTutorial()
        val app = RuntimeEnvironment.getApplication()
        val first = AppHost.start(Intent(app, LoginActivity::class.java))
        first.findViewById<EditText>(R.id.input_user_id).setText("SASSI0000001")
        first.findViewById<EditText>(R.id.input_pwd).setText("Manabi2026")
        first.findViewById<View>(R.id.btn_submit).performClick()
        AppHost.settle()
        // The session key from this first login is kept to prove the launcher's login replaces it.
        val session = WebCookie.fnsssoSessionKey
        // the next start is a new process: no start info yet
        appContext().startInfo = null

        val launcher = AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val login = AppHost.next()!!
        // The launcher opens login with isFromLauncher set. Without any input, login logs in from
        // the stored member and finishes by itself.
        assertTrue(login is LoginActivity && login.intent.getBooleanExtra("isFromLauncher", false))
        assertTrue(login.isFinishing && Common.isLogin())
        assertNotEquals(session, WebCookie.fnsssoSessionKey)

        shadowOf(launcher).receiveResult(login.intent, Activity.RESULT_OK, null)
        val home = AppHost.next()!!
        assertTrue(home is HomeBottomBaseActivity)
        // the server holds unread mail for the member
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.badge_mail).visibility)
    }
}
