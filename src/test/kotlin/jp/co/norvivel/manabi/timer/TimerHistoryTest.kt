/*
 * Checks the timer hub's history tab for a member with three records posted through the app's own
 * API client, two for today and one for yesterday. The day view should total only today's records
 * and list today's subjects. The subject spinner should narrow that list, and on the week tab a
 * tap on a header row should open nothing.
 */
package jp.co.norvivel.manabi.timer

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import aws.model.StudyItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.AppHost
import java.time.LocalDate

/** Stores a record for the logged-in member through the app's API client. */
fun post(date: LocalDate, kyouka: String, minutes: Int, confident: String = "0") {
    // studyTime is sent as the minute count in text, and confident defaults to "0".
    val item = StudyItem().apply { targetDate = date.toString(); this.kyouka = kyouka; studyTime = "$minutes"; this.confident = confident }
    awsClient().studyHistoryPost(item, appStorage().getUUID(), appStorage().getSnsLoginInfo().userid)
}

@RunWith(RobolectricTestRunner::class)
class TimerHistoryTest {

    @Test
    fun dayHistoryShowsTotalsRecordsAndFilters() {
        val base = openTimer("SASSI0000003")
        val today = LocalDate.now()
        post(today, "1000", 60, "1")
        post(today, "2000", 45, "3")
        post(today.minusDays(1), "3000", 30)
        base.findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).selectedItemId = R.id.menu_timer_bottom_history
        AppHost.settle()
        val view = timerView(base, TimerHistoryFragment::class.java)
        val list = view.findViewById<RecyclerView>(R.id.rv_timer_record_list)
        // 60 + 45 = 105 minutes shows as 1 hour 45 minutes, and yesterday's 30 minutes are left
        // out.
        assertEquals(listOf("1", "45"), listOf(R.id.tv_hours, R.id.tv_minutes).map { list.findViewById<TextView>(it).text.toString() })
        // rows reads each row's subject afresh, so it reflects the adapter's data at the time of
        // each call.
        val rows = { (list.adapter as TimerRecycleHeaderListAdapter).data.map { it.t.kyouka } }
        assertEquals(listOf("1000", "2000"), rows())

        // Choosing spinner position 1 leaves only subject 2000 in the list.
        list.findViewById<Spinner>(R.id.spinner_filter_kyouka).setSelection(1)
        AppHost.settle()
        assertEquals(listOf("2000"), rows())

        // on the week tab a tap on a date row opens nothing
        view.findViewById<View>(R.id.tv_tab_week).performClick()
        AppHost.settle()
        val adapter = list.adapter as TimerRecycleHeaderListAdapter
        // The listener is called directly with a null view at the first header row's position. If
        // there is no header row, indexOfFirst gives -1.
        adapter.onItemClickListener.onItemClick(adapter, null, adapter.data.indexOfFirst { it.isHeader })
        // A null from AppHost.next means that no screen was started.
        assertNull(AppHost.next())
    }
}
