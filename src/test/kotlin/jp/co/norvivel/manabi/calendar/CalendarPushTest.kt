/*
 * Tests that a reminder set from a day's event schedules an alarm at the chosen time, and that
 * firing it posts a notification that opens the calendar. addReminder, which the reminder list
 * tests also use, walks the UI from the day's sheet through the setting screen. It sets the given
 * name and content, picks 18:30 in the time picker and submits.
 */
package jp.co.norvivel.manabi.calendar

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import jp.co.norvivel.manabi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost
import java.text.SimpleDateFormat
import java.util.Date

/** From January's day d, the first event's reminder button: a reminder at 18:30 with this name and content. */
fun addReminder(cal: CalendarActivity, d: Int, name: String, content: String): CalendarPushSettingActivity {
    tapDay(cal, d)
    // Row 0 of the sheet's list is the day's first event, and its reminder icon opens the setting
    // screen.
    ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lv_univ_list).getChildAt(0).findViewById<View>(R.id.iv_reminder).performClick()
    val set = AppHost.next() as CalendarPushSettingActivity
    set.findViewById<EditText>(R.id.et_push_name).setText(name)
    set.findViewById<EditText>(R.id.et_push_content).setText(content)
    set.findViewById<View>(R.id.tv_push_time).performClick()
    (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(18, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    set.findViewById<View>(R.id.tv_push_submit).performClick()
    return set
}

@RunWith(RobolectricTestRunner::class)
class CalendarPushTest {

    @Test
    fun reminderAlarmPostsNotificationThatOpensCalendar() {
        val set = addReminder(openJanuary(), 27, "早稲田 入試前日", "受験票と筆記用具を準備する")
        // The counter shows the content's length: the 13 characters of the content given above.
        assertEquals("13", set.findViewById<TextView>(R.id.tv_push_content_count).text)
        assertTrue(AppHost.texts(set).contains("通知設定が完了しました。"))
        val alarm = shadowOf(set.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // Formatted in the default time zone, the alarm falls on January 27 at 18:30, the day and
        // time picked.
        assertEquals("01-27 18:30", SimpleDateFormat("MM-dd HH:mm").format(Date(alarm.triggerAtMs)))

        // Sending the alarm's PendingIntent stands in for the alarm firing; idle then runs the
        // main-looper work it posts.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val n = shadowOf(set.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("push", n.channelId)
        // The title ends with three spaces and the reminder's time.
        assertTrue(n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString().endsWith("   18:30"))
        // The body is the name and the content joined by a newline.
        assertEquals("早稲田 入試前日\n受験票と筆記用具を準備する", n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // the notification opens the calendar, where the day carries the reminder bell
        val cal = toJanuary(AppHost.start(shadowOf(n.contentIntent).savedIntent) as CalendarActivity)
        assertEquals(View.VISIBLE, cellView(cal, 27).findViewById<View>(R.id.notification).visibility)
    }
}
