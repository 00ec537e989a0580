/*
 * Tests the university search: the search top, its condition screens, the result list, and the
 * deviation picker. The file-level helpers open the top from a web link, tap views, tick
 * expandable checklist rows, and read the live result count. Each test then checks the counts on
 * each screen and the query that appContext().queryParams keeps after "add".
 */
package jp.co.norvivel.manabi.daigaku

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.aigestudio.wheelpicker.WheelPicker
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.monshin.pick
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

/** The app started from the launcher, then the web link /daigaku/ (search tab) and its "detailed search" row. */
fun openSearchTop(): Activity {
    // The tutorial flag is set before the app starts, and the launch runs before the link is
    // followed.
    appStorage().setShownTutorial()
    val app = RuntimeEnvironment.getApplication()
    AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    // Activities started by the launch are cleared, so the started-activity queue holds only what
    // the web link opens.
    shadowOf(app).clearNextStartedActivities()
    // A bare Activity, built and set up by Robolectric, serves as the caller for the link.
    Common.linkToNative(appContext().manabiHost + "daigaku/", Robolectric.buildActivity(Activity::class.java).setup().get())
    val home = AppHost.next()!!
    home.findViewById<View>(R.id.tv_home_search_detail).performClick()
    return AppHost.next()!!
}

/**
 * Every tap is followed by settle, so the next assertion sees the screen after the tap has been
 * handled.
 */
fun click(screen: Activity, id: Int) {
    screen.findViewById<View>(id).performClick()
    AppHost.settle()
}

/** Ticks a child row of an expandable checklist as a tap would. */
fun tick(list: ExpandableListView, group: Int, child: Int) {
    // Child rows have a flat list position only while their group is expanded, so the group is
    // opened first.
    list.expandGroup(group)
    // The flat position counts the visible group headers and the expanded children above. For
    // example, with groups 0 and 1 collapsed and group 2 open, group 2 child 2 sits at 2 + 1 + 2 =
    // 5.
    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0)
    AppHost.settle()
}

/**
 * The count is returned as text, so the tests compare it with strings such as "7".
 */
fun count(screen: Activity) = screen.findViewById<TextView>(R.id.tv_result_count).text.toString()

@RunWith(RobolectricTestRunner::class)
class DaigakuSearchTest {

    @Test
    fun topSuggestsCountsClearsAndSearchesByName() {
        val top = openSearchTop()
        val input = top.findViewById<EditText>(R.id.et_search_input)
        input.setText("とう")
        val hints = top.findViewById<RecyclerView>(R.id.rv_dagaku_hint)
        // Three name hints appear for the partial reading typed.
        assertEquals(3, hints.adapter!!.itemCount) // 東北, 東京農工, 東京都立
        input.setText("")
        click(top, R.id.ch_daigaku_public)
        // Public alone gives 7. Adding private widens the count to 11, so ticked boxes combine
        // rather than narrow.
        assertEquals("7", count(top))
        click(top, R.id.ch_daigaku_private)
        assertEquals("11", count(top))
        click(top, R.id.ll_all_clear_group)
        // After the clear, the count row is hidden rather than showing a zero.
        assertEquals(View.GONE, top.findViewById<View>(R.id.ll_search_count_group).visibility)
        // a single hit shows its faculties
        input.setText("北海道")
        click(top, R.id.iv_search_icon)
        val result = AppHost.next()!!
        assertEquals("1", count(result))
        assertTrue(AppHost.texts(result).containsAll(listOf("北海道大学", "学部一覧", "文学部", "法学部")))
    }

    // The box is ticked before typing, so this checks that the count work the tick starts does not
    // wipe the text or the hints.
    @Test
    fun typingANameKeepsTheTextWhileABoxIsTicked() {
        val top = openSearchTop()
        click(top, R.id.ch_daigaku_public)
        val input = top.findViewById<EditText>(R.id.et_search_input)
        input.setText("とう")
        AppHost.settle()
        assertEquals("とう", input.text.toString())
        assertEquals(3, top.findViewById<RecyclerView>(R.id.rv_dagaku_hint).adapter!!.itemCount)
    }

    @Test
    fun untickingTheLastJobPickDropsIt() {
        val top = openSearchTop()
        click(top, R.id.ch_daigaku_public)
        click(top, R.id.rl_condition_shikaku)
        val first = AppHost.next()!!
        tick(first.findViewById(R.id.ev_shokugyo_list), 2, 2) // 研究者
        click(first, R.id.tv_condition_add)
        click(top, R.id.rl_condition_shikaku)
        val shikaku = AppHost.next()!!
        tick(shikaku.findViewById(R.id.ev_shokugyo_list), 2, 2) // 研究者 off again
        // After the untick, the count equals the public-only count of 7, so the job condition no
        // longer narrows anything.
        assertEquals("7", count(shikaku)) // the public universities alone
        click(shikaku, R.id.tv_condition_add)
        // Adding with nothing ticked leaves no job entry in the stored query.
        assertEquals(0, appContext().queryParams.op.size)
    }

    @Test
    fun conditionScreensWriteTheQueryWithLiveCounts() {
        val top = openSearchTop()
        click(top, R.id.rl_daigaku_area)
        val area = AppHost.next()!!
        tick(area.findViewById(R.id.ev_daigaku_area_list), 1, 5) // 関東 東京都
        assertEquals("4", count(area))
        click(area, R.id.tv_condition_add)
        click(top, R.id.rl_condition_gakumon)
        val gakumon = AppHost.next()!!
        tick(gakumon.findViewById(R.id.ev_daigaku_gakumon_list), 1, 0) // 法学
        assertEquals("3", count(gakumon))
        click(gakumon, R.id.tv_condition_add)
        click(top, R.id.rl_condition_shikaku)
        val shikaku = AppHost.next()!!
        tick(shikaku.findViewById(R.id.ev_shokugyo_list), 3, 1) // 公認会計士
        assertEquals("2", count(shikaku))
        click(shikaku, R.id.tv_condition_add)
        click(top, R.id.rl_condition_senbatsu1_group)
        val ippan = AppHost.next()!!
        // The private tab is chosen first because the list ticked next belongs to that tab.
        click(ippan, R.id.tv_tab_private)
        tick(ippan.findViewById(R.id.ev_private_kobetsu_test_list), 1, 2) // 古文・漢文
        assertEquals("1", count(ippan))
        click(ippan, R.id.tv_condition_add)
        click(top, R.id.rl_condition_senbatsu2_group)
        val sougou = AppHost.next()!!
        tick(sougou.findViewById(R.id.ev_daigaku_sougou_senbatsu_list), 0, 2) // 総合型選抜
        assertEquals("1", count(sougou))
        // On this screen the button row itself opens the result list, rather than returning to the
        // top.
        click(sougou, R.id.rl_sougou_senbatsu_button_group)
        val result = AppHost.next()!!
        assertTrue(AppHost.texts(result).contains("早稲田大学"))
        // The area, field and job conditions each end up as a single code in their own query
        // field.
        assertEquals(listOf("13"), appContext().queryParams.pc.toList())
        assertEquals(listOf("201"), appContext().queryParams.kt.toList())
        assertEquals(listOf("2402"), appContext().queryParams.op.toList())
    }

    @Test
    fun jobPicksShowOnTopAndClearAllLeavesNoCount() {
        val top = openSearchTop()
        click(top, R.id.ch_daigaku_public)
        click(top, R.id.rl_condition_shikaku)
        val shikaku = AppHost.next()!!
        tick(shikaku.findViewById(R.id.ev_shokugyo_list), 2, 2) // 研究者
        tick(shikaku.findViewById(R.id.ev_shokugyo_list), 3, 2) // 公務員
        click(shikaku, R.id.tv_condition_add)
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(top); callActivityOnResume(top) } // back on the top
        // Two job picks show on the top joined by a comma, in the order they were ticked.
        assertEquals("研究者,公務員", top.findViewById<TextView>(R.id.tv_shikaku_txt).text.toString())
        assertEquals("4", count(top)) // national/public universities training either
        // unticking 国公立 asks for a count while the job picks are still set; its reply comes after the clear
        click(top, R.id.ll_all_clear_group)
        assertEquals(View.GONE, top.findViewById<View>(R.id.ll_search_count_group).visibility)
        // Besides hiding the count, the clear disables the search button.
        assertFalse(top.findViewById<View>(R.id.rl_search_button_group).isEnabled)
        click(top, R.id.ch_daigaku_public)
        // Ticking public again gives 7 again, which shows the job picks were dropped by the clear.
        assertEquals("7", count(top))
    }

    @Test
    fun resultsSortCompareAndRequestBrochures() {
        val top = openSearchTop()
        // The member cookie is set before the search, so the result screen starts with it in
        // place.
        CookieManager.getInstance().setCookie(appContext().manabiHost, "mana_uk=U20270001")
        click(top, R.id.ch_daigaku_private)
        click(top, R.id.rl_search_button_group)
        val result = AppHost.next()!!
        assertEquals("4", count(result))
        val texts = AppHost.texts(result)
        assertTrue(texts.containsAll(listOf("あなたの検索条件でオススメの大学", "明治大学", "福岡大学", "早稲田大学")))
        // Spinner position 2 re-sorts the list, and the first visible row is read again
        // afterwards.
        result.findViewById<Spinner>(R.id.sp_univ_sort).setSelection(2) // 偏差値の高い順
        AppHost.settle()
        val list = result.findViewById<RecyclerView>(R.id.rv_daigaku_result_list)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("早稲田大学", first.findViewById<TextView>(R.id.tv_univ_name).text.toString())
        first.findViewById<View>(R.id.ll_diff_group).performClick()
        AppHost.settle()
        // Comparing one university out of the four results shows as 1/4 on the compare button.
        assertEquals("比較する（1/4）", result.findViewById<TextView>(R.id.tv_diff_start).text.toString())
        // on as a guest: the server keeps no cart, the list cookie alone carries it to the WebView's cart
        CookieManager.getInstance().removeAllCookies(null)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rl_doucument_group).performClick()
        AppHost.settle()
        // The brochure tap starts a screen whose "url" extra points at the cart page.
        val cart: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(cart.getStringExtra("url")!!.endsWith("shiryo/gutapp/s/crt/cartContents.do"))
        // The cart page is fetched with whatever cookies CookieManager now holds for that address,
        // so the brochure must reach the cart through the cookie alone.
        val page = OkHttpClient().newCall(Request.Builder().url(cart.getStringExtra("url")!!)
            .header("Cookie", CookieManager.getInstance().getCookie(cart.getStringExtra("url"))).build()).execute().body!!.string()
        assertTrue(page.contains("早稲田大学 大学案内2027"))
    }

    @Test
    fun deviationPickerNarrowsTheLiveCount() {
        val top = openSearchTop()
        // The deviation screen's count starts live, and the picker below narrows it.
        click(top, R.id.rl_condition_gtz)
        val gtz = AppHost.next()!!
        pick(gtz, R.id.fl_deviation_min_group, "65")  // the wheel turned to 65, as a person's scroll reports it
        assertEquals("65", gtz.findViewById<TextView>(R.id.tv_deviation_min).text.toString())
        assertEquals("8", count(gtz)) // the universities whose range reaches 65
        // turned to 70, then closed with the back key: 65 stays
        click(gtz, R.id.fl_deviation_min_group)
        val dialog = ShadowDialog.getLatestDialog()
        val wheel = dialog.findViewById<WheelPicker>(R.id.wp_picker)
        // This calls NumberPicker's private setValueInternal on the wheel. Passing true fires the
        // value-change listener as a scroll would. The index is looked up in the wheel's own data,
        // not assumed.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(wheel, wheel.data.indexOf("70"), true)
        // Cancelling the dialog, as the back key does, must not commit 70.
        dialog.cancel()
        AppHost.settle()
        click(gtz, R.id.tv_condition_add)
        // The stored minimum deviation is still the 65 chosen before.
        assertEquals("65", appContext().queryParams.hf)
    }
}
