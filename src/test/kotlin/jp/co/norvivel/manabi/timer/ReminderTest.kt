/*
 * Walks one reminder through its life on the timer hub's reminder tab. It is created (refused
 * until a weekday is picked), its alarm is checked, it is turned off and on, it is rescheduled by
 * a boot broadcast, and it is deleted. The setting activity's result is passed back to the hub by
 * hand with receiveResult. Alarm checks read the shadow AlarmManager, so they see only what the
 * app scheduled during this test.
 */
package jp.co.norvivel.manabi.timer

import android.Manifest
import android.app.AlarmManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.norvivel.manabi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stub.AppHost
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @Test
    fun reminderNeedsADayIsScheduledToggledRescheduledOnBootAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        // Notification permission is granted before the timer opens, so the test runs with
        // notifications allowed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val base = openTimer()
        base.findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).selectedItemId = R.id.menu_timer_bottom_reminder
        AppHost.settle()
        val view = timerView(base, ReminderFragment::class.java)
        // taps closer than a second apart are ignored
        val tap = { v: View -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); v.performClick() }
        tap(view.findViewById(R.id.tv_set_a_reminder))
        val setting = AppHost.next() as ReminderSettingActivity
        setting.findViewById<View>(R.id.tv_submit).performClick()
        // Submitting with no weekday picked leaves the error text visible.
        assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.tv_error).visibility)
        // The first child of the weekday row is picked. The check below expects 月 with 17 : 00, a
        // time the test never sets.
        setting.findViewById<LinearLayoutCompat>(R.id.ll_day_of_week).getChildAt(0).performClick()
        setting.findViewById<View>(R.id.tv_submit).performClick()
        // The hub gets the setting screen's result code and intent as if that screen had returned
        // to it.
        shadowOf(base).receiveResult(setting.intent, shadowOf(setting).resultCode, shadowOf(setting).resultIntent)
        AppHost.settle()
        assertTrue(AppHost.texts(base).containsAll(listOf("月", "17 : 00")))

        val alarms = shadowOf(base.getSystemService(AlarmManager::class.java))
        val next = { Calendar.getInstance().apply { timeInMillis = alarms.peekNextScheduledAlarm()!!.triggerAtMs } }
        // next turns the earliest alarm's trigger time into a Calendar in the default time zone,
        // and that alarm must fall on Monday at 17:00.
        assertEquals(listOf(Calendar.MONDAY, 17, 0), next().let { listOf(it[Calendar.DAY_OF_WEEK], it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]) })
        // The trigger must also lie ahead of now, so a Monday that has already passed is not used.
        assertTrue(next().timeInMillis > System.currentTimeMillis())

        tap(view.findViewById(R.id.iv_notification))
        // Turning the reminder off cancels its alarm, and the following tap turns it back on.
        assertNull(alarms.peekNextScheduledAlarm())
        tap(view.findViewById(R.id.iv_notification))
        // alarms are gone after a restart; the boot broadcast schedules the next one again
        val scheduled = alarms.nextScheduledAlarm!!
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // The boot broadcast must schedule the alarm again at exactly the same trigger time.
        assertEquals(scheduled.triggerAtMs, shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.triggerAtMs)

        tap(view.findViewById(R.id.iv_delete))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the delete in the alert leaves the empty-state frame visible.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.frm_no_data).visibility)
    }
}
