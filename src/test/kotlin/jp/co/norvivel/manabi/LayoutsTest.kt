/*
 * Inflates every layout file in the app's res/layout directory with the app theme and fails with a
 * list of each layout that threw, together with its cause.
 */
package jp.co.norvivel.manabi

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    @Test
    fun everyLayoutInflatesWithTheAppTheme() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val failed = mutableListOf<String>()
        // the app's own layouts, not the libraries'
        for (file in File("src/main/res/layout").list()!!.sorted()) {
            val name = file.removeSuffix(".xml")
            try {
                inflater.inflate(context.resources.getIdentifier(name, "layout", context.packageName), FrameLayout(context), false)
            } catch (e: Exception) {
                // Failures are collected rather than rethrown, so one run reports every broken
                // layout. The comparison against "" prints them all in the assertion message.
                failed.add("$name: ${e.cause ?: e}")
            }
        }
        assertEquals("", failed.joinToString("\n"))
    }
}
