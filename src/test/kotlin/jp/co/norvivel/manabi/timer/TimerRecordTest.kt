/*
 * Follows one stopwatch session through its stored record. The record is saved from the stopwatch,
 * then edited and deleted through TimerRecordActivity, opened as from a history row with
 * appContext().timerStudyItem and the edit extras set. After each step the record is read back
 * with history for today and subject "4000".
 */
package jp.co.norvivel.manabi.timer

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stub.AppHost
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TimerRecordTest {

    @Test
    fun stopwatchTimeIsSavedEditedAndDeleted() {
        val page = timerView(openTimer("SASSI0000002"), StopWatchPageFragment::class.java)
        page.findViewById<View>(R.id.tv_subject_science).performClick()
        page.findViewById<View>(R.id.tv_stopwatch_start).performClick()
        val watch = AppHost.next() as TimerStopWatchActivity
        // 25 minutes 30 seconds pass, and the saved time is expected to be 25, so the odd seconds
        // do not count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25 * 60 + 30))
        watch.findViewById<View>(R.id.ll_pause_stopwatch).performClick()
        watch.findViewById<View>(R.id.tv_record_start).performClick()
        var record = AppHost.next() as TimerRecordActivity
        record.findViewById<View>(R.id.tv_record_save).performClick()
        AppHost.settle()
        assertTrue(AppHost.texts(record).contains("保存しました"))
        val today = LocalDate.now().toString()
        // single fails unless exactly one record exists for today and this subject.
        val saved = history(today, "4000").single()
        assertEquals("25", saved.studyTime)

        // edited from the history row: the understanding becomes よくできた
        appContext().timerStudyItem = saved
        val edit = Intent(RuntimeEnvironment.getApplication(), TimerRecordActivity::class.java)
            .putExtra("pageFlag", "3").putExtra("fragmentFlag", "3").putExtra("editFlag", "1")
        record = AppHost.start(edit) as TimerRecordActivity
        record.findViewById<View>(R.id.tv_record_confident).performClick()
        // Item 1 of the understanding list is the one expected to be stored as "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        record.findViewById<View>(R.id.tv_record_save).performClick()
        AppHost.settle()
        assertEquals("1", history(today, "4000").single().confident)

        // The record is read again after the edit, so the delete screen gets the server's current
        // record.
        appContext().timerStudyItem = history(today, "4000").single()
        record = AppHost.start(edit) as TimerRecordActivity
        record.findViewById<View>(R.id.tv_record_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertTrue(AppHost.texts(record).contains("削除しました"))
        // After the delete, no record is left for today and this subject.
        assertTrue(history(today, "4000").isEmpty())
    }
}
