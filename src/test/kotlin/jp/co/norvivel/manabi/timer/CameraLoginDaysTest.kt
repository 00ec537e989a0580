/*
 * Checks the login-days milestones on the camera screen for a member logged in through the shared
 * login helper from the timer tests.
 */
package jp.co.norvivel.manabi.timer

import android.content.Intent
import android.view.View
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.camera.CameraActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class CameraLoginDaysTest {

    @Test
    fun cameraCountsLoginDaysAndShowsTheMilestones() {
        // the seed member used the app on four earlier days; today makes five
        login("SASSI0000001")
        val camera = AppHost.start(Intent(RuntimeEnvironment.getApplication(), CameraActivity::class.java))
        // Returns the texts after the "[dialog]" marker. If the marker is missing, indexOf gives
        // -1 and the whole list comes back.
        val dialog = { AppHost.texts(camera).let { it.subList(it.indexOf("[dialog]") + 1, it.size) } }
        // With five days, the 3-day milestone shows first, and closing it brings up the 5-day one.
        assertEquals(listOf("3", "日ログイン達成！新しいスタンプが使えます"), dialog())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_button).performClick()
        AppHost.settle()
        assertEquals("5", dialog()[0])
    }
}
