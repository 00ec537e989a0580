/*
 * Covers the home-area screens: the news dialogs and list, settings, the in-app browser, native
 * link routing, PDF download, the help tutorial, the developer screen, and push alarms. home()
 * starts the app from the launcher, and drawer() opens a screen from the side menu. Both are used
 * by most tests. DevelopingCommon replaces Common.isDeveloping only in the one test whose @Config
 * lists it, so every other test runs as a normal build.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.rd.PageIndicatorView
import java.time.LocalDate
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.ankicard.AnkicardTopActivity
import jp.co.norvivel.manabi.ankicard.AnkicardWebkkTopActivity
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.CalendarActivity
import jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo
import jp.co.norvivel.manabi.camera.CameraActivity
import jp.co.norvivel.manabi.monshin.MonshinEditTopActivity
import jp.co.norvivel.manabi.moshimsg.MoshiMsgTimeLineActivity
import jp.co.norvivel.manabi.portfolio.PfoRecordDailyActivity
import jp.co.norvivel.manabi.profile.ProfileTopActivity
import jp.co.norvivel.manabi.timer.TimeBottomBaseActivity
import jp.co.norvivel.manabi.timer.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

/** A developer build: Common.isDeveloping() is true, in this test only. */
@Implements(value = Common::class, isInAndroidSdk = false)
class DevelopingCommon {
    /**
     * Robolectric swaps this in for Common.isDeveloping by matching the signature, so the name and
     * its empty parameter list must stay as they are.
     */
    @Implementation
    fun isDeveloping() = true
}

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    /**
     * The application is taken from Robolectric, and tests use it to read the started-activity
     * queue and system services.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The app started from the launcher (tutorial seen, logged out), up to home. */
    private fun home(): HomeBottomBaseActivity {
        appStorage().setShownTutorial()
        AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The cast fails the test if the launch lands anywhere other than home.
        return AppHost.next() as HomeBottomBaseActivity
    }

    /** The screen a drawer entry opens. */
    private fun drawer(home: Activity, entry: Int): Activity {
        // The menu button has to be clicked before the entry, because the entry is clicked right
        // after it.
        home.findViewById<View>(R.id.btn_menu).performClick()
        home.findViewById<View>(entry).performClick()
        return AppHost.next()!!
    }

    @Test
    fun shiraseShowsNewsForTheMemberAndTheServersNotifications() {
        val home = home()
        // the start info's news for everyone opens by itself at home and, closed, counts as shown;
        // the one for logged-in members waits
        (ShadowDialog.getLatestDialog() as InfoDialog).findViewById<View>(R.id.tv_close).performClick()
        // The main looper is idled, so work the close posted runs before the stored flag and the
        // dialog state are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the auto-opened dialog marks s1 as shown, and no dialog is left open.
        assertTrue(appStorage().isShiraseShown("s1") && !ShadowDialog.getLatestDialog().isShowing)
        // The news is checked after login, so the member-only item is listed and an item aimed at
        // another year is not.
        login("SASSI0000001")
        val shirase = drawer(home, R.id.menu_news)
        assertTrue(AppHost.texts(shirase).containsAll(listOf("年末年始の窓口休業のお知らせ", "2026-12-10", "お知らせ", "志望校を登録しましょう")))
        assertFalse(AppHost.texts(shirase).contains("1年生向け 文理選択ガイドを公開しました"))
        shirase.findViewById<ListView>(R.id.list_view).performItemClick(null, 1, 1)
        val dialog = ShadowDialog.getLatestDialog() as InfoDialog
        // Ticking the checkbox before closing marks s3 as shown.
        dialog.findViewById<CheckBox>(R.id.show_checkbox).performClick()
        dialog.findViewById<View>(R.id.tv_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(appStorage().isShiraseShown("s3"))

        shirase.findViewById<TabLayout>(R.id.tab).getTabAt(1)!!.select()
        AppHost.settle()
        // the server's notices for a logged-in 3rd-year, newest first
        val titles = listOf("冬休みの学習計画を立てよう", "3年生向け 共通テスト直前対策", "アプリをアップデートしてください")
        // Filtering keeps the list order, so this equality also checks that the notices come
        // newest first.
        assertEquals(titles, AppHost.texts(shirase).filter { it in titles })
        shirase.findViewById<ListView>(R.id.list_notification).performItemClick(null, 0, 0)
        // Tapping notice 0 opens its page through an intent that carries the address in its "url"
        // extra.
        assertEquals("https://app.study-portal.example/column/winter.html", shadowOf(app).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun newsTextShowsAsWrittenAndItsButtonWithoutUrlKeepsTheAppRunning() {
        val home = home()
        val dialog = shiraseDialog(home, checkInfomationDialogItem(aws.model.InfomationDialogItem().apply {
            id = "n1"; bodyType = "text"; body = "数学 < 英語 & 国語"; buttonLabel = "詳しく見る"; action = "open_url_inapp"; data = "{}"
        }))
        dialog.show()
        // A text body is HTML-escaped before it goes into the WebView: "<" turns into "&lt;" and
        // "&" turns into "&amp;".
        assertTrue(shadowOf(dialog.findViewById<android.webkit.WebView>(R.id.wv_content)).lastLoadDataWithBaseURL.data.contains("数学 &lt; 英語 &amp; 国語"))
        // The button's action data is an empty JSON object, with no address in it. The tap closes
        // the dialog without bringing the app down.
        dialog.findViewById<View>(R.id.action_button_wv).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun settingSwitchesAreStoredAndTheBrowserAsksBeforeClosing() {
        val home = home()
        val setting = drawer(home, R.id.menu_setting)
        // With no one logged in, the register-change button stays invisible.
        assertEquals(View.INVISIBLE, setting.findViewById<View>(R.id.btn_register_change).visibility)
        setting.findViewById<View>(R.id.sw_close_query).performClick()
        setting.findViewById<View>(R.id.sw_keep_screen).performClick()
        setting.findViewById<View>(R.id.btn_goto_setting).performClick()
        // The notification-settings button starts the system's per-app notification settings
        // action.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).nextStartedActivity.action)
        val again = drawer(home, R.id.menu_setting)
        // Opening settings a second time shows both switches still on, so the taps were stored.
        assertTrue(again.findViewById<CompoundButton>(R.id.sw_close_query).isChecked && again.findViewById<CompoundButton>(R.id.sw_keep_screen).isChecked)

        val browser = drawer(home, R.id.menu_qa)
        // Because the keep-screen switch is on, the browser window carries FLAG_KEEP_SCREEN_ON.
        assertTrue(browser.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        browser.onBackPressed()
        assertTrue(AppHost.texts(browser).contains("現在の画面を閉じますか？"))
        // Because the close-query switch is on, back shows a confirmation instead of finishing.
        assertFalse(browser.isFinishing)
    }

    @Test
    fun browserOpensTheLinkSavesABookmarkAndHandsNativeLinksOn() {
        val browser = drawer(home(), R.id.menu_qa) as BrowserActivity
        val url = appContext().manabiHost + "doc/faq/"
        val web = shadowOf(browser.webView)
        // The browser adds a utm_source query and sends the site host as Referer.
        assertEquals("$url?utm_source=manabiapp", web.lastLoadedUrl)
        assertEquals(appContext().manabiHost, web.lastAdditionalHttpHeaders["Referer"])
        assertEquals("HomeBottomBaseActivity", browser.intent.getStringExtra("fromActivity"))

        // onPageStarted is called by hand so the browser has a current page before the bookmark
        // tap.
        browser.webViewClient.onPageStarted(browser.webView, web.lastLoadedUrl, null)
        browser.findViewById<View>(R.id.btn_bookmark_add).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.input_title).setText("よくある質問")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The bookmark keeps the address without the utm query that was added on load.
        assertEquals(listOf(url to "よくある質問"), appStorage().getBookmarks().map { it.url to it.title })
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.btn_bookmark_remove).visibility)
        // a download whose file name holds a bare percent sign
        web.downloadListener.onDownloadStart(url + "100%.pdf", "", "attachment; filename=\"100%.pdf\"", "application/pdf", 0)
        // A file name with a bare "%" still leads to exactly one download request.
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount)

        // A native address met while browsing opens the camera screen instead of loading in the
        // WebView.
        browser.webViewClient.onPageStarted(browser.webView, appContext().manabiHost + "native/camera", null)
        assertEquals(CameraActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun nativeLinksReachTheirScreens() {
        val from = home()
        login("SASSI0000001")
        // The ads cookie and the login are in place before routing, so the member-only targets are
        // reachable.
        CookieManager.getInstance().setCookie(appContext().manabiHost, "ads_flg=1")
        val host = appContext().manabiHost
        val card = "https://manabi-gakushu.norvivel.ne.jp/ext/card/ichiran/index.html?"
        for ((link, screen) in listOf(
            host + "doc/guide/app_guide.pdf" to PDFActivity::class.java,
            host + "native/timer" to TimeBottomBaseActivity::class.java,
            host + "native/camera" to CameraActivity::class.java,
            host + "manabimypage/web/calendar/" to CalendarActivity::class.java,
            host + "member/schedule/" to CalendarActivity::class.java,
            host + "seiseki/web/seiseki/select/" to HomeBottomBaseActivity::class.java,
            host + "manabimypage/web/mypage/" to ProfileTopActivity::class.java,
            host + "member/conditions/" to MonshinEditTopActivity::class.java,
            host + "msg/view/list?anaId=A001" to MoshiMsgTimeLineActivity::class.java,
            host + "portfolio/daily/record/" to PfoRecordDailyActivity::class.java,
            card + "kamoku=eigo" to AnkicardTopActivity::class.java,
            card + "bunya1=e01&bunya2=e02&kai=1" to AnkicardWebkkTopActivity::class.java)) {
            // Each address must be accepted by linkToNative and start exactly the screen paired
            // with it.
            assertTrue(link, Common.linkToNative(link, from))
            assertEquals(link, screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        // An address outside the native list returns false.
        assertFalse(Common.linkToNative(host + "member/interview/", from))
    }

    @Test
    fun pdfLinkDownloadsTheMembersDocument() {
        val home = home()
        login("SASSI0000001")
        // the server's documents (it runs outside Robolectric's class loader)
        val docs = { ClassLoader.getSystemClassLoader().loadClass("stub.StubServer").getMethod("data", String::class.java).invoke(null, "home-docs").toString() }
        // The server's document data is read before and after, so the only change allowed is the
        // first download counter going from 0 to 1.
        val before = docs()
        // A PDF address opens PDFActivity, and its progress bar is hidden once the download has
        // finished.
        Common.openURLIn(appContext().manabiHost + "seiseki/report/2026_12.pdf", home)
        val pdf = AppHost.next() as PDFActivity
        assertEquals(View.INVISIBLE, pdf.findViewById<View>(R.id.progress_bar).visibility)
        assertEquals(before.replaceFirst("\"downloads\":0", "\"downloads\":1"), docs())
    }

    @Test
    fun helpTutorialPagesThroughAndCloses() {
        home().findViewById<View>(R.id.iv_top_help).performClick()
        val help = AppHost.next() as HelpTutorialActivity
        val indicator = help.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        // The tutorial has two pages. Moving the pager to page 1 moves the indicator with it.
        assertEquals(2, indicator.count)
        assertTrue(help.findViewById<ImageView>(R.id.img).drawable != null)
        help.findViewById<ViewPager>(R.id.vp_pager).currentItem = 1
        AppHost.settle()
        assertEquals(1, indicator.selection)
        help.findViewById<View>(R.id.tv_close_button).performClick()
        // The close button finishes the tutorial screen.
        assertTrue(help.isFinishing)
    }

    @Test
    @Config(shadows = [DevelopingCommon::class])
    fun devScreenSwitchesTheWebAndAwsEnvironments() {
        val home = home()
        login("SASSI0000001")
        val dev = drawer(home, R.id.menu_group_version)
        val shown = { listOf(R.id.txt_web, R.id.txt_aws).map { dev.findViewById<TextView>(it).text.toString() } }
        assertEquals(listOf("本番", "本番"), shown())
        dev.findViewById<View>(R.id.btn_web).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 2, 0)
        AppHost.settle()
        assertEquals("https://app-ut.study-portal.example/", appContext().manabiHost)
        assertEquals(listOf("UT", "本番"), shown())
        assertFalse(Common.isLogin())

        // choosing an AWS environment ends the process, as the app does, to start again on it
        dev.findViewById<View>(R.id.btn_aws).performClick()
        // This SecurityManager throws on exit, so the app's process exit becomes a
        // SecurityException that is caught below. Its empty checkPermission lets every other check
        // pass.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit")
        })
        try {
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 0)
        } catch (e: SecurityException) {
        } finally {
            // The manager is removed in finally, so later tests can exit normally.
            System.setSecurityManager(null)
        }
        assertEquals(listOf("UT", "dev"), shown())
        // The chosen AWS environment is stored, and the developer screen is finishing.
        assertEquals("dev", appStorage().getAWSSDK())
        assertTrue(dev.isFinishing)
    }

    @Test
    fun cameraAndCalendarLoginAlarmsPostOnPush() {
        home()
        login("SASSI0000009")  // the member's second day of use is today
        // The calendar reminder is set for tomorrow at 18:30, before home is started again.
        appStorage().setCalendarPush(mutableListOf(CalendarPushPageInfo().apply {
            pushNm = "英語の小テスト"; pushDateStr = LocalDate.now().plusDays(1).toString(); pushTimeStr = "18:30"
        }))
        // home again, now logged in
        AppHost.start(Intent(app, HomeBottomBaseActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Every scheduled alarm is fired at once, and the looper is then idled so the
        // notifications get posted.
        alarms.scheduledAlarms.forEach { alarms.fireAlarm(it) }
        shadowOf(Looper.getMainLooper()).idle()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        val texts = shown.associate { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) }
        assertEquals("今日ログインするとカメラの新しいスタンプが使えるようになります", texts["カメラ"])
        // The calendar notice's title ends in padded spaces and the time. single() fails the test
        // unless exactly one title matches.
        assertEquals("英語の小テスト\nカレンダーに登録された予定のお知らせです", texts.entries.single { it.key!!.endsWith("          18:30") }.value)
        // Each posted notification uses the "push" channel.
        assertTrue(shown.all { it.channelId == "push" })
    }
}
