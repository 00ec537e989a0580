/*
 * Shared calendar helpers and tests of the month grid, its filters, the day sheet, brochure
 * requests, reservation display and session expiry. openJanuary logs in the seed member, follows
 * the my-page calendar link and pages forward with toJanuary. pos finds a January day in the
 * adapter's date array, and cellView, cell and tapDay use it to reach grid cells. The push and
 * reminder tests in this package build on these helpers.
 */
package jp.co.norvivel.manabi.calendar

import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.GridView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.SnsLoginInfo
import jp.co.norvivel.manabi.moshimsg.caller
import jp.co.norvivel.manabi.moshimsg.loginSeedMember
import jp.co.norvivel.manabi.profile.ProfileTopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost
import java.text.SimpleDateFormat

/** The calendar as my page's link opens it for the seed member, moved on to the coming January (the data's exam month). */
fun openJanuary(): CalendarActivity {
    loginSeedMember()
    Common.linkToNative(appContext().manabiHost + "manabimypage/web/calendar/", caller())
    return toJanuary(AppHost.next() as CalendarActivity)
}

fun toJanuary(cal: CalendarActivity): CalendarActivity {
    // do-while taps next at least once, so a calendar that already shows January moves on to the
    // following January. The loop never ends if the title never reads 1月.
    do cal.findViewById<View>(R.id.nextButton).performClick() while (cal.findViewById<TextView>(R.id.titleMonth).text != "1月")
    // Idles the main looper so the last page change has drawn before cells are read.
    shadowOf(Looper.getMainLooper()).idle()
    return cal
}

/**
 * Returns the index of the first date formatted as "1-d", or -1 when January's day d is not in the
 * adapter's dates. Only month 1 can match, so days from neighbouring months are skipped.
 */
fun pos(grid: GridView, d: Int) = (grid.adapter as CalendarAdapter).dateArray.indexOfFirst { SimpleDateFormat("M-d").format(it) == "1-$d" }

/**
 * Uses the adapter position as a child index, which matches only while the grid shows its items
 * from the first one.
 */
fun cellView(cal: CalendarActivity, d: Int): View = cal.findViewById<GridView>(R.id.calendarView).let { it.getChildAt(pos(it, d)) }

/** The event bars of January's day d. */
fun cell(cal: CalendarActivity, d: Int): List<String> {
    val v = cellView(cal, d)
    // Hidden slots are dropped, and the texts keep the screen's truncation, for example "共通テス・・・".
    return listOf(R.id.tv_univ_1, R.id.tv_univ_2, R.id.tv_univ_3, R.id.tv_univ_4).map { v.findViewById<TextView>(it) }.filter { it.isShown }.map { it.text.toString() }
}

/** Taps the cell of January's day d: the day's bottom sheet opens. */
fun tapDay(cal: CalendarActivity, d: Int) {
    val grid = cal.findViewById<GridView>(R.id.calendarView)
    // Passes both the cell view and its position, as a real tap on the grid would.
    grid.performItemClick(grid.getChildAt(pos(grid, d)), pos(grid, d), 0)
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    @Test
    fun monthShowsEventsFiltersAndDaySheet() {
        val cal = openJanuary()
        assertEquals(listOf("東京農工・・・"), cell(cal, 6))
        assertTrue(cell(cal, 17).contains("共通テス・・・"))
        assertTrue(cell(cal, 20).contains("同志社大・・・"))
        // hide web open campuses, then only the first four target schools
        cal.findViewById<View>(R.id.ll_opencampus_show_flag_group).performClick()
        cal.findViewById<Spinner>(R.id.sp_shibokou_filter).setSelection(1)
        AppHost.settle()
        assertEquals("第4志望校まで", cal.findViewById<TextView>(R.id.tv_shibokou_filter).text)
        // Day 6 had only the open campus, so nothing is left on it.
        assertEquals(listOf<String>(), cell(cal, 6))
        assertFalse(cell(cal, 20).contains("同志社大・・・"))
        assertEquals(listOf("共通テス・・・"), cell(cal, 17))

        tapDay(cal, 1)
        assertTrue(AppHost.texts(cal).contains("元日"))
        tapDay(cal, 27)
        val sheet = AppHost.texts(cal)
        assertTrue(sheet.containsAll(listOf("早稲田大学", "[一般選抜][文学部]", "明治大学", "入試日")))
        // The notices are joined in one text, and the test looks for all three in that order.
        assertTrue(sheet.any { it.contains("３日以上入試日が連続しています。 入試日程が重複しています。 第一志望校の個別入試日") })
        // the web open campus of 東京農工大学 runs through the day: its reservation history link opens my page
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lv_univ_list)
            .let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.tv_opencampus_require_history_link) } }
            .first { it.visibility == View.VISIBLE }.performClick()
        // The first visible reservation history link is tapped, and the check is on the class of
        // the activity started.
        assertEquals(ProfileTopActivity::class.java, AppHost.next()!!.javaClass)
    }

    @Test
    fun brochureRequestFromDaySheetFillsCart() {
        val cal = openJanuary()
        appStorage().saveLoginId("SASSI0000001")
        appStorage().savePassword("Manabi2026")
        tapDay(cal, 27)
        // the sheet's second event is 早稲田大学's exam: its brochures go to the cart, then the cart page opens
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lv_univ_list).getChildAt(1).findViewById<View>(R.id.iv_pamphlet).performClick()
        AppHost.settle()
        // The cart page goes to another activity as its url extra, and the test reads that extra
        // from the started intent.
        val cart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("url")!!
        assertTrue(cart.endsWith("shiryo/gutapp/s/crt/cartContents.do"))
        // Fetched with OkHttp and the cookie the stub server expects, to confirm that the exam's
        // brochure is in the cart.
        val page = OkHttpClient().newCall(Request.Builder().url(cart).header("Cookie", "mana_uk=uk0000001").build()).execute().body!!.string()
        assertTrue(page.contains("早稲田大学 一般選抜 入学試験要項"))
    }

    @Test
    fun aLoneReservationShowsOnTheGrid() {
        // This member is set up only through stored login info and a session cookie, not through
        // loginSeedMember.
        appStorage().setSnsLoginInfo(SnsLoginInfo().apply { userid = "SASSI0000002"; sessionId = "s2" })
        CookieManager.getInstance().setCookie(appContext().manabiHost, "fnssso_https_sessionkey=2b8f61d0c7e3")
        Common.linkToNative(appContext().manabiHost + "manabimypage/web/calendar/", caller())
        val cal = toJanuary(AppHost.next() as CalendarActivity)
        // Day 16 shows exactly one bar, the member's reservation.
        assertEquals(listOf("早稲田大・・・"), cell(cal, 16))
        // back on the screen while the history host cannot be reached: the reservation is not drawn twice
        appStorage().webEnv = "down"
        // Pausing and resuming runs the screen's return path, which reloads with the history host
        // unreachable.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(cal); callActivityOnResume(cal) }
        AppHost.settle()
        assertEquals(listOf("早稲田大・・・"), cell(cal, 16))
    }

    @Test
    fun expiredWebSessionLogsOutToHome() {
        loginSeedMember()
        // An expired session cookie makes the calendar hand off to the home screen.
        CookieManager.getInstance().setCookie(appContext().manabiHost, "fnssso_https_sessionkey=expired")
        Common.linkToNative(appContext().manabiHost + "member/schedule/", caller())
        assertTrue(AppHost.next() is CalendarActivity)
        assertTrue(AppHost.next() is jp.co.norvivel.manabi.home.HomeBottomBaseActivity)
        // The expiry also logs the app out.
        assertFalse(Common.isLogin())
    }
}
