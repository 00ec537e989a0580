/*
 * Checks the portfolio top's timelines, tabs and outgoing links against seeded server data for a
 * logged-in member. Each test starts the top, either directly or through a link. It reads rows by
 * scrolling a timeline until no loading row remains, collecting each row's shown texts. Screens
 * the app starts are taken from AppHost's queue or read as intents from the application's started
 * activities. A closed screen's result is handed to the one below by hand.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.SnsLoginInfo
import jp.co.norvivel.manabi.moshimsg.caller
import jp.co.norvivel.manabi.timer.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

/** The shown texts of a view and its children. */
private fun shown(v: View): List<String> = if (!v.isShown) listOf() else if (v is TextView) listOf(v.text.toString()).filter { it.isNotBlank() }
    else (v as? ViewGroup)?.children?.flatMap { shown(it) }?.toList() ?: listOf()

/** Scrolls a timeline down to its end (the end row asks for each next page), then through its rows, each row's texts going to seen; the first row stop accepts. */
private fun scroll(f: PfoTimelineFragment, seen: MutableList<String> = mutableListOf(), stop: (View) -> Boolean = { false }): View? {
    val list = f.requireView().findViewById<RecyclerView>(R.id.rv_list)
    // Scrolls so the holder at i is bound and idles 100 ms for layout; fails if the holder is
    // still missing.
    fun row(i: Int): View {
        list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }
    var n = 0
    // itemCount is read again on every pass. When a row shows only 読み込み中…, settling lets the next
    // page arrive and the loop goes on over the rows it added, ending when n reaches a count that
    // no longer grows.
    while (n < list.adapter!!.itemCount) if (shown(row(n++)) == listOf("読み込み中…")) AppHost.settle()
    // The second pass returns the first row stop accepts, before its texts are added; the rows
    // before it are in seen, each joined with " | ".
    for (i in 0 until list.adapter!!.itemCount) row(i).let { if (stop(it)) return it else seen += shown(it).joinToString(" | ") }
    return null
}

private fun nextIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The portfolio top as the grades tab opens it for a logged-in member whose ads_flg cookie is 1. */
private fun openTop(): PfoTopActivity {
    login("SASSI0000001")
    CookieManager.getInstance().setCookie(appContext().manabiHost, "ads_flg=1")
    return AppHost.start(Intent(RuntimeEnvironment.getApplication(), PfoTopActivity::class.java)) as PfoTopActivity
}

/** A screen started for a result has closed: its result goes back to the one below. */
private fun back(from: android.app.Activity, to: android.app.Activity) {
    shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    AppHost.settle()
}

@RunWith(RobolectricTestRunner::class)
class PfoTopTest {
    private val host = appContext().manabiHost

    @Test
    fun timelinePagesRefreshesAndShowsTheBanner() {
        login("SASSI0000001")
        CookieManager.getInstance().setCookie(host, "ads_flg=1")
        Common.linkToNative(host + "portfolio/", caller())
        val top = AppHost.next() as PfoTopActivity
        repeat(2) { top.findViewById<View>(R.id.img_title).performClick(); AppHost.settle() }  // reloads
        val seen = mutableListOf<String>()
        val banners = mutableListOf<View>()  // one on top and one at the bottom, whatever the reloads
        // The stop lambda only gathers row children holding a banner image and always answers
        // false, so every row is walked; the count must be 2 after the reloads.
        scroll(top.mainTimeline) { (it as? ViewGroup)?.children?.filterTo(banners) { b -> b.findViewById<View>(R.id.iv_portfolio_banner) != null }; false }
        assertEquals(2, banners.size)
        assertNotNull(banners[0].findViewById<ImageView>(R.id.iv_portfolio_banner).drawable)
        scroll(top.mainTimeline, seen)
        // A row reads as kind | edit button | date | title, in view order, and ends with its tag.
        assertTrue(seen.any { it.startsWith("日常の記録 | 編集 | 2026/11/28 | 文化祭のクラス展示") && it.endsWith("#学校行事") })
        assertTrue(seen.any { "図書委員の当番" in it })  // on the second page
        // The last row is the end row, shown once no further page exists.
        assertEquals("これ以上データはありません", seen.last())
        // a record saved from elsewhere shows on top after a swipe down
        val c = URL(host + "portfolio/services/public/stdtRegs").openConnection() as HttpURLConnection
        // A record is put straight to the server with the member's session cookie; regDateTime is
        // the current time in milliseconds, making it the newest record.
        c.requestMethod = "PUT"
        c.setRequestProperty("Cookie", "fnssso_https_sessionkey=7c1e9a40d2b5")
        c.setRequestProperty("Content-Type", "application/json")
        c.doOutput = true
        c.outputStream.use { it.write("""{"stdt":{"stdtRegs":{"regDateTime":"${System.currentTimeMillis()}","title":"英単語テスト","detail":"50問中46問正解。","tags":[{"tag":"1001"}]}}}""".toByteArray()) }
        assertEquals(200, c.responseCode)
        // Calling onRefresh directly and settling must bring the new record into the timeline.
        top.mainTimeline.onRefresh()
        AppHost.settle()
        assertNotNull(scroll(top.mainTimeline) { "英単語テスト" in shown(it) })
    }

    @Test
    fun achievementsShowTitleDetailsAndFilterByTheirTag() {
        val top = openTop()
        // scroll is called once per row sought, each time loading the timeline to its end again.
        val cert = scroll(top.mainTimeline) { shown(it).any { t -> t.startsWith("「校内英単語検定」の記録を追加しました。") } }!!
        // Texts are joined with newlines here, so a label and its value must sit next to each
        // other in view order.
        assertTrue("有効期限\n無" in shown(cert).joinToString("\n"))  // no expiry
        val row = scroll(top.mainTimeline) { shown(it).any { t -> t.startsWith("［運動系］大会「秋季陸上競技大会」の記録を追加しました。") } }!!
        val texts = shown(row).joinToString("\n")
        assertTrue("「JAPAN e-Portfolio」へのデータ連携が完了しました。" in texts)
        for (line in listOf("成果の記録", "大会規模\n都道府県", "団体個人\n個人", "順位・成績\n３位", "記録\n2分01秒8", "大会のふりかえり\n自己ベストを2秒更新した。"))
            assertTrue(line, line in texts)
        // After the row's tag button is tapped, the filter timeline is read for that tag's
        // records.
        row.findViewById<View>(R.id.btn_tag2).performClick()  // 部活動
        AppHost.settle()
        val seen = mutableListOf<String>()
        scroll(top.filterTimeline, seen)
        assertTrue(seen.any { "［運動系］基本情報1「陸上競技部」を記録しました。" in it && "活動カテゴリ\n陸上競技" in it })
        // Exactly two achievement rows tagged 部活動 are expected among the filtered rows.
        assertEquals(2, seen.count { "成果の記録 | 部活動" in it })
    }

    @Test
    fun tagFilterShowsTheChosenRecordsOnly() {
        val top = openTop()
        // Tab 2 opens a separate tag filter screen rather than a timeline.
        top.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        val filter = AppHost.next()!!
        // getChildAt counts laid-out rows, so 2 is the third group shown at the top of the list.
        val group = filter.findViewById<ExpandableListView>(R.id.tag_list).getChildAt(2)
        assertEquals("進路探究の記録", group.findViewById<TextView>(R.id.title).text.toString())
        group.findViewById<CheckBox>(R.id.check).performClick()
        filter.findViewById<View>(R.id.txt_search).performClick()
        back(filter, top)
        val seen = mutableListOf<String>()
        scroll(top.filterTimeline, seen)
        assertTrue(seen.any { "北海道大学のオープンキャンパス" in it && "札幌キャンパス" in it })
        assertFalse(seen.any { "文化祭のクラス展示" in it || "図書委員の当番" in it })
    }

    @Test
    fun leavingBeforeTheTimelineArrivesIsSafe() {
        login("SASSI0000001")
        CookieManager.getInstance().setCookie(host, "ads_flg=1")
        // The top is driven by its controller so it can be paused, stopped and destroyed while the
        // reload is pending. The test passes if nothing throws once the requests settle.
        val top = Robolectric.buildActivity(PfoTopActivity::class.java).setup()
        AppHost.settle()
        top.get().findViewById<View>(R.id.img_title).performClick()  // reloads the timeline, then back before it arrives
        top.pause().stop().destroy()
        AppHost.settle()
    }

    @Test
    fun firstRunIntroShowsOnce() {
        // A different member with its own session and grade 1 is logged in, and the intro is
        // expected for them.
        appStorage().setSnsLoginInfo(SnsLoginInfo().apply { userid = "SASSI0000002"; sessionId = "s2" })
        for (c in listOf("fnssso_https_sessionkey=2b8f61d0c7e3", "digi_grade=1", "ads_flg=1")) CookieManager.getInstance().setCookie(host, c)
        val top = AppHost.start(Intent(RuntimeEnvironment.getApplication(), PfoTopActivity::class.java))
        val intro = AppHost.next()!!
        assertTrue(AppHost.texts(intro).any { "日常の活動や進路について考えたこと" in it })
        // Two next taps reach the intro's last page, where button_top closes it.
        intro.findViewById<View>(R.id.button_next).performClick()
        intro.findViewById<View>(R.id.button_next).performClick()
        AppHost.settle()
        intro.findViewById<View>(R.id.button_top).performClick()
        assertTrue(intro.isFinishing)
        assertTrue(AppHost.texts(top).contains("まだ記録がありません。最初の記録を書いてみよう。"))
        top.findViewById<View>(R.id.img_title).performClick()  // reloads the timeline
        AppHost.settle()
        assertNull(AppHost.next())
    }

    @Test
    fun recordMenuOpensTheChosenRecord() {
        val top = openTop()
        top.findViewById<View>(R.id.btn_add_record_header).performClick()
        val menu = AppHost.next()!!
        assertTrue(AppHost.texts(menu).containsAll(listOf("何を記録する？", "日常の記録", "成果の記録")))
        // menu_1004 leads to the achievement web page, opened with a url extra once the menu's
        // result reaches the top.
        menu.findViewById<View>(R.id.menu_1004).performClick()
        back(menu, top)
        assertEquals(host + "portfolio/achievement/", nextIntent().getStringExtra("url"))
    }

    @Test
    fun newsTabShowsTheNewsPageAndItsLinksOpenTheApp() {
        val top = openTop()
        top.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val web = top.shiraseFragment.requireView().findViewById<WebView>(R.id.webview)
        val page = URL(shadowOf(web).lastLoadedUrl).readText()
        assertEquals(host + "portfolio/news/app_news.html", shadowOf(web).lastLoadedUrl)
        assertTrue("2学期の「節目の振り返り」を書こう" in page)
        // The first href with a leading slash in the news page is joined to the host and given to
        // onPageStarted directly, as if that link were followed. The top must then start the
        // review editor.
        top.shiraseFragment.webViewClient.onPageStarted(web, host + Regex("href=\"/([^\"]+)\"").find(page)!!.groupValues[1], null)
        assertEquals(PfoRecordReviewActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun photoOpensTheViewerAndSchoolNameItsPage() {
        val top = openTop()
        val row = scroll(top.mainTimeline) { "文化祭のクラス展示" in shown(it) }!!
        AppHost.settle()
        row.findViewById<View>(R.id.image0).performClick()
        val viewer = AppHost.next()!!
        assertEquals("1/1", viewer.findViewById<TextView>(R.id.txt_num).text.toString())
        // Tapping the campus name opens the school's page through a url extra.
        scroll(top.mainTimeline) { "北海道大学" in shown(it) }!!.findViewById<View>(R.id.campus_name).performClick()
        assertEquals(host + "daigaku/school/1015/index.html", nextIntent().getStringExtra("url"))
    }

    @Test
    fun maintenanceNoticeComesBeforeTheTop() {
        // Marking the tutorial as shown lets the launch intent reach the home screen directly.
        appStorage().setShownTutorial()
        val app = RuntimeEnvironment.getApplication()
        AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)  // the start info names the portfolio's maintenance
        val home = AppHost.next()!!
        login("SASSI0000001")
        CookieManager.getInstance().setCookie(host, "ads_flg=1")
        Common.linkToNative(host + "portfolio/", home)
        // The maintenance notice shows on the home screen first; the top starts only after its OK.
        assertTrue(AppHost.texts(home).containsAll(listOf("メンテナンスのお知らせ", "ポートフォリオは12月20日 2:00〜5:00 にメンテナンスを行います。")))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PfoTopActivity::class.java.name, nextIntent().component!!.className)
    }
}
