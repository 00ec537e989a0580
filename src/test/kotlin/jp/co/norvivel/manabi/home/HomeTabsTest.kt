/*
 * Robolectric tests for what each home tab shows and opens (top, grades, search, career and apps)
 * against the stub server and the app's stored state. home(tab) starts from the launcher with the
 * tutorial marked seen, builds home from the launcher's started intent and then selects the tab.
 * It settles after each step so the tab's requests finish before assertions. Most tests first log
 * in with the timer package's login helper, then seed cookies or storage to choose the branch
 * under test. Expected values are either fixed seed data or recomputed from the same server calls
 * the app makes.
 */
package jp.co.norvivel.manabi.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.bgabanner.BGABanner
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import java.time.LocalDate
import jp.co.norvivel.manabi.Bookmark
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient
import jp.co.norvivel.manabi.daigaku.DaigakuSearchResultActivity
import jp.co.norvivel.manabi.daigaku.DaigakuSearchTopActivity
import jp.co.norvivel.manabi.portfolio.PfoTopActivity
import jp.co.norvivel.manabi.timer.Status
import jp.co.norvivel.manabi.timer.TimeBottomBaseActivity
import jp.co.norvivel.manabi.timer.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {

    /** The app started from the launcher (tutorial seen) up to home, on the tab of the given menu item. */
    private fun home(tab: Int): HomeBottomBaseActivity {
        appStorage().setShownTutorial()
        val app = RuntimeEnvironment.getApplication()
        AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // setup() drives home to resumed. Settling before the tab switch lets the default tab's
        // requests finish first.
        val home = Robolectric.buildActivity(HomeBottomBaseActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        AppHost.settle()
        home.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).selectedItemId = tab
        AppHost.settle()
        return home
    }

    /**
     * Reads a TextView's current text as a plain String for equality checks.
     */
    private fun text(home: HomeBottomBaseActivity, id: Int) = home.findViewById<TextView>(id).text.toString()

    @Test
    fun topTabShowsStudyTimeWishesAndRecommends() {
        login("SASSI0000001")
        val home = home(R.id.menu_home_bottom_top)
        val today = LocalDate.now()
        // The expected total is recomputed from the server over the same seven days the tab
        // covers, six days ago through today, by summing each entry's studyTime.
        val minutes = awsClient().studyHistoryFromToLimitOffsetGet("100", "0", today.minusDays(6).toString(), today.toString(), null,
            appStorage().getUUID(), null, "SASSI0000001").result.sumOf { it.studyTime!!.toInt() }
        // Minutes are shown as whole hours and the remainder; for example, 135 minutes gives
        // 2時間15分.
        assertEquals("${minutes / 60}時間${minutes % 60}分", text(home, R.id.tv_top_study_time))
        // Wishes are listed one per line in rank order, each as 第N志望 followed by school, faculty
        // and department.
        assertEquals("第1志望 東北大学 文学部 人文社会学科\n第2志望 名古屋大学 工学部 電気電子情報工学科", text(home, R.id.tv_top_shibokou_list))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.iv_top_pr_banner).visibility)
        // the DMP part, and a link tapped in it opening in the app's browser
        val dmp = home.findViewById<WebView>(R.id.wv_top_dmp)
        assertEquals(appContext().manabiHost + "app_top_dmp.html", shadowOf(dmp).lastLoadedUrl)
        // Calling onPageStarted with a column URL acts as a link tapped inside the DMP view. The
        // client hands that URL to the app's browser activity as the url extra.
        shadowOf(dmp).webViewClient.onPageStarted(dmp, appContext().manabiHost + "column/2.html", null)
        assertEquals(appContext().manabiHost + "column/2.html", shadowOf(home).nextStartedActivity.getStringExtra("url"))

        home.findViewById<View>(R.id.tv_top_recommend).performClick()
        AppHost.settle()
        val result = AppHost.next()!!
        assertTrue(result is DaigakuSearchResultActivity)
        // The recommendation search leaves its query in appContext().queryParams, where hf is
        // expected to be 57 for the seed member.
        assertEquals("57", appContext().queryParams.hf)
        assertTrue(AppHost.texts(result).contains("東北大学"))
    }

    @Test
    fun topTabRefreshesAnExpiredWebSession() {
        login("SASSI0000001")
        appStorage().setAutoLogin(true)
        // An invalid session key makes the server treat the web session as ended.
        CookieManager.getInstance().setCookie(appContext().manabiHost, "fnssso_https_sessionkey=expired")
        val home = home(R.id.menu_home_bottom_top)
        // the wished schools' request is sent to the login page; with auto login the app logs in again
        assertEquals(RefreshLoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun gradesTabChecksServicesAndCachesResults() {
        login("SASSI0000001")
        // These cookies are set before home starts because the grades tab reads them while it
        // loads.
        for (c in listOf("digi_digiorder=1", "member_type_key=RElHSQ", "ads_flg=1"))
            CookieManager.getInstance().setCookie(appContext().manabiHost, c)
        val home = home(R.id.menu_home_bottom_school)
        // mj ordered but results not out (204); the history holds a study-program exam
        assertEquals("採用校のみ成績公開後に利用できます", text(home, R.id.tv_shinromap_jitsuryoku_test_hint))
        assertEquals(false, home.findViewById<View>(R.id.ll_shinromap_jitsuryoku_test_group).isEnabled)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_study_program_group).visibility)
        assertEquals(true, home.findViewById<View>(R.id.ll_moshi_group).isEnabled)
        // Showing the tab stores both the exam history and the score trend as a side effect, and
        // later steps read them from storage.
        assertEquals(listOf("2026SPG01", "2026MS02"), appStorage().getStdtRireki().map { it.examId })
        assertEquals("英語", appStorage().getStdtSuii()!!.stepList[0].kmkCrsName)

        home.findViewById<View>(R.id.ll_moshi_group).performClick()
        // The mock-exam row opens the in-app browser on the grades path, passing the URL as the
        // url extra.
        assertEquals(appContext().manabiHost + "seiseki/web/moshi/", shadowOf(home).nextStartedActivity.getStringExtra("url"))
        home.findViewById<View>(R.id.ll_portfolio_group).performClick()
        assertEquals(PfoTopActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // the exam master cached here is what the top tab lists, newest first
        home.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).selectedItemId = R.id.menu_home_bottom_top
        AppHost.settle()
        // This list has content only because the grades tab ran first in the same test. Each line
        // gives year, round, exam name and grade.
        assertEquals("2026年度 第2回 進研模試 高3\n2026年度 第1回 進研模試 高3\n2025年度 第3回 進研模試 高2", text(home, R.id.tv_top_exam_list))

        // the day's history stays cached while the orders are asked again (now without a web session)
        CookieManager.getInstance().setCookie(appContext().manabiHost, "fnssso_https_sessionkey=expired")
        home.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).selectedItemId = R.id.menu_home_bottom_school
        AppHost.settle()
        // With the session expired the order check fails and the hint changes to the unavailable
        // text. The study-program row stays visible from the cached history.
        assertEquals("一時的に利用できません", text(home, R.id.tv_shinromap_jitsuryoku_test_hint))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_study_program_group).visibility)
    }

    @Test
    fun gradesTabLoggedOutLeadsToLogin() {
        val home = home(R.id.menu_home_bottom_school)
        // Logged out, the grades tab hides the hint line entirely.
        assertEquals(View.GONE, home.findViewById<View>(R.id.tv_shinromap_jitsuryoku_test_hint).visibility)
        home.findViewById<View>(R.id.ll_moshi_group).performClick()
        assertTrue(AppHost.texts(home).contains("「進研模試／ベネッセ総合学力テスト」のご利用にはログインが必要です。"))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppHost.settle()
        assertEquals(1, shadowOf(home).nextStartedActivityForResult.requestCode)
        // The karute link switches home to the top tab instead of starting a new screen.
        home.findViewById<View>(R.id.tv_shinro_karute).performClick()
        AppHost.settle()
        assertTrue(home.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.findItem(R.id.menu_home_bottom_top).isChecked)
    }

    @Test
    fun searchTabSuggestsAndSearchesByName() {
        val home = home(R.id.menu_home_bottom_search)
        // The kana reading alone narrows the suggestions to one school.
        home.findViewById<EditText>(R.id.et_home_search_input).setText("とうほく")
        val hint = home.findViewById<RecyclerView>(R.id.rv_home_search_hint)
        // The RecyclerView has no size until it is measured and laid out. Without layout,
        // findViewHolderForAdapterPosition returns null.
        hint.measure(0, 0); hint.layout(0, 0, 1000, 1000)
        assertEquals(1, hint.adapter!!.itemCount)
        // Tapping the suggestion both fills the input with the school's name and starts the result
        // screen.
        hint.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("東北大学", text(home, R.id.et_home_search_input))
        val result = AppHost.next()!!
        assertTrue(result is DaigakuSearchResultActivity)
        assertTrue(AppHost.texts(result).contains("東北大学"))
        home.findViewById<View>(R.id.tv_home_search_detail).performClick()
        // The detail link opens the condition search screen.
        assertEquals(DaigakuSearchTopActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun careerTabShowsColumnsForTheMembersGrade() {
        login("SASSI0000001")
        val home = home(R.id.menu_home_bottom_shiryou)
        // Advances the main looper 200 ms so the banner's posted work runs before its pager is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // BGABanner holds its ViewPager as its first child. For the seed member's grade it holds
        // two column pages.
        val pager = home.findViewById<BGABanner>(R.id.main_column1).getChildAt(0) as ViewPager
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        assertEquals("大学選びのポイント", text(home, R.id.tv_main_column1_headline))
        assertEquals("模試の復習のしかた", text(home, R.id.tv_main_column2_headline))
        // The column link comes from the column data, not from manabiHost, so it is compared as a
        // full literal URL.
        pager.getChildAt(1).performClick()
        assertEquals("https://app.study-portal.example/column/1.html", shadowOf(home).nextStartedActivity.getStringExtra("url"))
        home.findViewById<View>(R.id.rl_senmon_group).performClick()
        assertEquals(appContext().manabiHost + "senmon/search.html", shadowOf(home).nextStartedActivity.getStringExtra("url"))
        // The university search entry switches home to the search tab in place, as the checked bar
        // item shows.
        home.findViewById<View>(R.id.rl_daigaku_search_group).performClick()
        AppHost.settle()
        assertTrue(AppHost.texts(home).contains("条件から大学を探す"))
        assertTrue(home.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.findItem(R.id.menu_home_bottom_search).isChecked)
    }

    @Test
    fun careerTabResumedForAnotherGradeKeepsRunning() {
        login("SASSI0000001")
        val home = home(R.id.menu_home_bottom_shiryou)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // back on the tab as a 2nd-year: one column is left, while the second banner still turns its two pages
        CookieManager.getInstance().setCookie(appContext().manabiHost, "digi_grade=2")
        // onResume is called directly on the single career fragment so it runs its grade check
        // again without any lifecycle change of the activity.
        home.supportFragmentManager.fragments.filterIsInstance<HomeShinroFragment>().single().onResume()
        // Four seconds of idling runs the banners' timed page turns after the grade change. The
        // first banner must then hold a single column.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(1, (home.findViewById<BGABanner>(R.id.main_column1).getChildAt(0) as ViewPager).adapter!!.count)
    }

    @Test
    fun topTabResumedWhileLoadingCountsTheWeekOnce() {
        login("SASSI0000001")
        val home = home(R.id.menu_home_bottom_top)
        // The total shown after the first load is the expected value.
        val shown = text(home, R.id.tv_top_study_time)
        // resumed again before the week's study history has come back
        val top = home.supportFragmentManager.fragments.filterIsInstance<HomeTopFragment>().single()
        // Two resumes in a row start overlapping reloads. If both results were added, the shown
        // total would double, for example from 2時間15分 to 4時間30分.
        top.onResume()
        top.onResume()
        AppHost.settle()
        assertEquals(shown, text(home, R.id.tv_top_study_time))
    }

    @Test
    fun appsTabAsksLoginAndListsOpensDeletesBookmarks() {
        // a bookmark saved as the browser saves it
        appStorage().setBookmarks(listOf(Bookmark().apply { url = appContext().manabiHost + "daigaku/senpai/"; title = "先輩の口コミ" }))
        val home = home(R.id.menu_home_bottom_apps)
        // Logged out, the flashcard row asks for login first.
        home.findViewById<View>(R.id.ll_ankicard_group).performClick()
        assertTrue(AppHost.texts(home).contains("「暗記カード」のご利用にはログインが必要です。ログインしますか？"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppHost.settle()
        // The dialog's negative button leads to the login screen.
        assertTrue(AppHost.next() is LoginActivity)

        home.findViewById<View>(R.id.ll_bookmark_group).performClick()
        val bookmarks = AppHost.next() as BookmarkActivity
        assertTrue(AppHost.texts(bookmarks).contains("先輩の口コミ"))
        val list = bookmarks.findViewById<ListView>(R.id.list_bookmark)
        // Clicking the first row opens its URL in the app's browser as the url extra.
        list.performItemClick(list.getChildAt(0), 0, 0)
        assertEquals(appContext().manabiHost + "daigaku/senpai/", shadowOf(bookmarks).nextStartedActivity.getStringExtra("url"))
        // A long press asks to delete the bookmark. The positive button confirms, after which
        // storage is empty and the empty-state view is shown.
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertEquals(0, appStorage().getBookmarks().size)
        assertEquals(View.VISIBLE, bookmarks.findViewById<View>(R.id.no_bookmark).visibility)
    }

    @Test
    fun appsTabShowsACountdownThatRanOutWhileAway() {
        login("SASSI0000001")
        // A countdown of 600 in RUN status, started an hour ago with nothing passed, has run out
        // while away. The tab is expected to show zero, not a negative remainder.
        appStorage().setStudyTime(600)
        appStorage().setStudyPassTime(0)
        appStorage().setStudyStartTime(System.currentTimeMillis() - 3_600_000)
        appStorage().setStudyStatus(Status.RUN.name)
        val home = home(R.id.menu_home_bottom_apps)
        assertEquals("0:00:00", text(home, R.id.tv_top_study_timer))
    }

    @Test
    fun appsTabOpensTimerAndScansTeachingMaterialQr() {
        login("SASSI0000001")
        // Camera permission is granted up front so the scan option needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val home = home(R.id.menu_home_bottom_apps)
        home.findViewById<View>(R.id.ll_timer_group).performClick()
        assertEquals(TimeBottomBaseActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // flashcards are for members of the digital service only
        home.findViewById<View>(R.id.ll_ankicard_group).performClick()
        assertTrue(AppHost.texts(home).contains("「暗記カード」のご利用は「進研模試 デジタルサービス」のご利用限定となっております。"))

        home.findViewById<View>(R.id.ll_camera_group).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        AppHost.settle()
        val scan = shadowOf(home).nextStartedActivityForResult
        // The scanner's result comes back through the activity result, and its SCAN_RESULT extra
        // is opened in the app's browser as the url extra.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "https://www.learnsite.example/kyozai/q/1234"))
        assertEquals("https://www.learnsite.example/kyozai/q/1234", shadowOf(home).nextStartedActivity.getStringExtra("url"))
    }
}
