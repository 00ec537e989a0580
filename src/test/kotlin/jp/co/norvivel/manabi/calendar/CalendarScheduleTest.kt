/*
 * Opens the schedule screen from the January calendar and checks its month paging. January lists a
 * web open campus with its date range, December shows the empty message, and two steps forward
 * reach February, where the same event still appears.
 */
package jp.co.norvivel.manabi.calendar

import android.view.View
import jp.co.norvivel.manabi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class CalendarScheduleTest {

    @Test
    fun webOpenCampusesOfEachMonth() {
        val cal = openJanuary()
        cal.findViewById<View>(R.id.iv_calendar_schedule).performClick()
        val screen = AppHost.next() as CalendarScheduleActivity
        // The year is read from the calendar's title, so the expected range matches whichever
        // January the calendar moved to.
        val year = cal.findViewById<android.widget.TextView>(R.id.titleYear).text.toString().take(4)
        assertTrue(AppHost.texts(screen).containsAll(listOf("1月", "東京農工大学", "研究室紹介動画を公開中", "$year/01/06 ～ $year/03/31")))
        // December has none; February is within the open campus's run
        screen.findViewById<View>(R.id.iv_calendar_schedule_prevButton).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_calendar_schedule_nodata).visibility)
        assertTrue(AppHost.texts(screen).contains("12月"))
        repeat(2) { screen.findViewById<View>(R.id.iv_calendar_schedule_nextButton).performClick() }
        AppHost.settle()
        assertTrue(AppHost.texts(screen).containsAll(listOf("2月", "東京農工大学")))
    }
}
