/*
 * Tests the reminder list screen. Editing a reminder's name and day moves its alarm, and removing
 * a reminder cancels its alarm and updates storage. Removing a row must delete the stored entry
 * that row shows, even after the list has hidden past entries and sorted the rest by time. pick
 * opens the first row's popup menu and calls the menu listener recorded by the shadow with the
 * chosen item.
 */
package jp.co.norvivel.manabi.calendar

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stub.AppHost
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CalendarReminderTest {

    /** The row's menu item, as picked from its popup menu. */
    private fun pick(list: CalendarReminderActivity, item: Int) {
        // Always acts on the row at adapter position 0. findViewHolderForAdapterPosition returns
        // null until the list has laid out that row, and !! then fails the test.
        list.findViewById<RecyclerView>(R.id.rv_calendar_reminder_list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_push_edit).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    @Test
    fun listEditsAndRemovesReminder() {
        val cal = openJanuary()
        addReminder(cal, 27, "出願書類の確認", "")
        cal.findViewById<View>(R.id.iv_calendar_reminder).performClick()
        val list = AppHost.next() as CalendarReminderActivity
        assertTrue(AppHost.texts(list).containsAll(listOf("1月27日", "18:30", "出願書類の確認")))

        pick(list, R.id.edit)
        val edit = AppHost.next() as CalendarPushSettingActivity
        edit.findViewById<EditText>(R.id.et_push_name).setText("出願書類の最終確認")
        edit.findViewById<View>(R.id.tv_push_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        ((picker.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as ViewGroup).getChildAt(2) as NumberPicker).value = 28
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so the dialog's choice reaches the setting screen before submit.
        shadowOf(Looper.getMainLooper()).idle()
        edit.findViewById<View>(R.id.tv_push_submit).performClick()
        // A new list screen reads storage again. It shows 1月28日 for the moved reminder, while
        // 1月27日 still appears on the row.
        val again = AppHost.start(Intent(list, CalendarReminderActivity::class.java)) as CalendarReminderActivity
        assertTrue(AppHost.texts(again).containsAll(listOf("1月28日", "1月27日", "出願書類の最終確認")))
        val alarms = shadowOf(list.getSystemService(AlarmManager::class.java))
        // single() checks that the old alarm was replaced and not kept beside the new one.
        assertEquals("01-28 18:30", SimpleDateFormat("MM-dd HH:mm").format(Date(alarms.scheduledAlarms.single().triggerAtMs)))

        pick(again, R.id.remove)
        // Removal clears storage, cancels the alarm and shows the empty-list message.
        assertTrue(appStorage().getCalendarPush().isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.tv_calendar_reminder_nodata).visibility)
    }

    @Test
    fun removingTheFirstSortedRowRemovesThatReminder() {
        // one day's reminders in time order: 7:05 before 20:15, stored after a past one the list hides
        appStorage().setCalendarPush(mutableListOf(Triple("2000-01-27", "9:00", "過去の予定"), Triple("2099-01-27", "20:15", "後の予定"), Triple("2099-01-27", "7:05", "先の予定")).mapIndexed { i, (date, time, name) ->
            jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo().apply { calendarDateStr = date; pushDateStr = date; pushTimeStr = time; pushNm = name; alarmRequestId = "$i" }
        }.toMutableList())
        // Stored order is the past entry, 20:15 and then 7:05. The list hides the past entry and
        // puts 7:05 first, so row 0 shows 先の予定, which is stored third. A plain string sort would
        // have put 20:15 first.
        val list = AppHost.start(Intent(RuntimeEnvironment.getApplication(), CalendarReminderActivity::class.java)) as CalendarReminderActivity
        // The check below confirms that 先の予定 went while the hidden 過去の予定, at storage index 0,
        // stayed.
        pick(list, R.id.remove)
        assertEquals(listOf("過去の予定", "後の予定"), appStorage().getCalendarPush().map { it.pushNm })
        AppHost.settle()
        assertTrue(AppHost.texts(list).contains("後の予定") && !AppHost.texts(list).contains("過去の予定"))
        // the row left is removed in its turn, and the list shows it has none
        pick(list, R.id.remove)
        // The hidden past entry stays in storage even though the list shows no rows.
        assertEquals(listOf("過去の予定"), appStorage().getCalendarPush().map { it.pushNm })
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tv_calendar_reminder_nodata).visibility)
    }
}
