/*
 * Sends a feature request through SuggestActivity. The test reads the default type from the input
 * hint, taps a type group, enters text, taps submit and then taps the confirm button in the dialog
 * that opens. After settle, the finish title must be on screen and the input must be empty.
 */
package jp.co.norvivel.manabi.suggest

import android.content.Intent
import android.view.View
import android.widget.EditText
import jp.co.norvivel.manabi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class SuggestTest {

    @Test
    fun feedbackIsSentAndThanked() {
        val screen = AppHost.start(Intent(RuntimeEnvironment.getApplication(), SuggestActivity::class.java))
        // The hint shows which type is selected before any tap.
        assertEquals("機能要望", screen.findViewById<EditText>(R.id.input).hint.toString()) // the default type
        screen.findViewById<View>(R.id.ll_function_hope_group).performClick()
        screen.findViewById<EditText>(R.id.input).setText("カレンダーに模試の日程を自動で入れてほしいです。")
        screen.findViewById<View>(R.id.rl_submit_group).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rl_dialog_submit).performClick()
        AppHost.settle()
        assertTrue(AppHost.texts(screen).contains(screen.getString(R.string.suggest_finish_title)))
        // An empty input shows that the text is cleared once the request is sent.
        assertEquals("", screen.findViewById<EditText>(R.id.input).text.toString())
    }
}
