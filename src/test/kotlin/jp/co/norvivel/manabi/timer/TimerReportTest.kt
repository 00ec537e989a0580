package jp.co.norvivel.manabi.timer

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.timer.model.ReportChartBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.AppHost
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TimerReportTest {

    @Test
    fun weekAndFiscalYearReportsSumTheHistory() {
        val base = openTimer("SASSI0000004")
        val today = LocalDate.now()
        post(today, "2000", 60)
        // an earlier record in a month away from this week; the year tab runs April to March of this fiscal year
        val earlier = LocalDate.of(if (today.monthValue >= 4) today.year else today.year - 1, if (today.monthValue == 5) 7 else 5, 10)
        post(earlier, "3000", 120)
        base.findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).selectedItemId = R.id.menu_timer_bottom_report
        AppHost.settle()
        val view = timerView(base, TimerReportFragment::class.java)
        val shown = { listOf(R.id.tv_total_hours, R.id.tv_total_minutes, R.id.tv_avg_hours, R.id.tv_avg_minutes).map { view.findViewById<TextView>(it).text.toString() } }
        // the week: 60 minutes, 8 a day
        assertEquals(listOf("1", "0", "0", "8"), shown())

        view.findViewById<TextView>(R.id.tv_tab_year).performClick()
        AppHost.settle()
        assertEquals(listOf("3", "0", "0", "15"), shown())
        val bars = view.findViewById<ReportChartBase>(R.id.timer_report_year_chart).data.getDataSetByIndex(0)
        // twelve bars April to March, in hours: the earlier month holds 2, this month 1
        assertEquals(listOf(12, 2f, 3f), listOf(bars.entryCount, bars.getEntryForIndex(earlier.monthValue - 4).y, (0 until bars.entryCount).sumOf { bars.getEntryForIndex(it).y.toDouble() }.toFloat()))
    }
}
