/*
 * Drives the my-page screen under Robolectric by handing the my-page web path on manabiHost to
 * Common.linkToNative and then inspecting and clicking the screen it opens. The first test logs
 * the seed member in first. It then checks the member's details, changes an attendance row through
 * a confirm dialog, taps the required-flag group and opens help. The second test skips the login
 * and expects the home activity to start instead. The login call is the only difference between
 * the two paths, so it must come before the link.
 */
package jp.co.norvivel.manabi.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.moshimsg.caller
import jp.co.norvivel.manabi.moshimsg.loginSeedMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class ProfileTopTest {

    @Test
    fun myPageShowsMemberAndTogglesAttendance() {
        loginSeedMember()
        Common.linkToNative(appContext().manabiHost + "manabimypage/web/mypage/", caller())
        // The !! fails the test at once if the link opened no screen.
        val screen = AppHost.next()!!
        assertTrue(AppHost.texts(screen).containsAll(listOf("マナビ タロウ", "SASSI0000001", "taro.manabi@example.jp", "終了")))
        val list = screen.findViewById<RecyclerView>(R.id.rv_opencaumpus_requiredlist_list)
        // row 2 (東京農工大学, not attending) back to attending: confirmed in the dialog, sent, then reloaded
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rl_opencampus_required_modify_group).performClick()
        // The status-update group in the latest dialog is the confirm button, and settle follows
        // so that the change is done before the next tap.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rl_opencampus_status_update_group).performClick()
        AppHost.settle()
        screen.findViewById<View>(R.id.ll_opencampus_required_flag_group).performClick()
        AppHost.settle()
        // After the flag group is tapped, the list is expected to hold two rows.
        assertEquals(2, list.adapter!!.itemCount)
        screen.findViewById<View>(R.id.iv_help_dialog).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ProfileHelpDialog)
    }

    @Test
    fun expiredSessionLogsOutToHome() {
        // no web session: the server answers 302, and with no auto login the member is logged out to home
        Common.linkToNative(appContext().manabiHost + "manabimypage/web/mypage/", caller())
        AppHost.next()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Only the class name is compared, so the intent's extras and flags go unchecked.
        assertEquals(HomeBottomBaseActivity::class.java.name, next.component!!.className)
    }
}
