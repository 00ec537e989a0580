package jp.co.norvivel.manabi.home

import android.content.Intent
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    @Test
    fun launcherIntentStartsTheApp() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("jp.co.norvivel.manabi", LauncherActivity::class.java.name)
        val controller = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(controller.get())
    }
}
