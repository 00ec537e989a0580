/*
 * Robolectric tests for the home shell: switching tabs from the bottom bar, a web link landing on
 * a tab, a drawer entry, mail and cart badges fed by the stub server, SSO renewal of an ended
 * session, and the error and maintenance paths driven by server data. Every test builds home
 * through home(), which marks the tutorial as seen and then starts from the launcher intent. logIn
 * and web add a logged-in member and raw server requests on top of that home. Tests that change
 * server data through reflection restore it in finally blocks, so later tests see the default
 * data.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.view.View
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.HttpURLConnection
import java.net.URL
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class HomeShellTest {
    /**
     * A line of the top tab. Its presence shows the top tab is on screen, and its absence shows
     * another tab has replaced it.
     */
    private val topText = "適性検査・進路の問診をはじめる"

    /** The app started from the launcher (tutorial already seen), up to the home shell it opens. */
    /** The seed member logs in from home's login button; gives the login screen. */
    private fun logIn(home: Activity): Activity {
        // The login screen is whatever this button starts. Its result is not delivered back to
        // home here, so a caller that needs home to see the login must pass login.intent to
        // receiveResult itself.
        home.findViewById<View>(R.id.btn_login).performClick()
        val login = AppHost.next()!!
        login.findViewById<EditText>(R.id.input_user_id).setText("sassi0000001")
        login.findViewById<EditText>(R.id.input_pwd).setText("Manabi2026")
        login.findViewById<View>(R.id.btn_submit).performClick()
        // Settling lets the login's work finish before the caller reads the session or talks to
        // the server with it.
        AppHost.settle()
        return login
    }

    /**
     * The tutorial is marked as seen first so the launcher forwards to home, and the launcher's
     * next started intent is the one home is built from. The controller is returned rather than
     * the activity so a test can pause and resume home.
     */
    private fun home(): ActivityController<HomeBottomBaseActivity> {
        appStorage().setShownTutorial()
        val app = RuntimeEnvironment.getApplication()
        AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val home = Robolectric.buildActivity(HomeBottomBaseActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        AppHost.settle()
        return home
    }

    /** A request to the web host with the app's web session, as the app sends it. */
    private fun web(path: String, post: Boolean = false): HttpURLConnection {
        val c = URL(appContext().manabiHost + path).openConnection() as HttpURLConnection
        // Only the SSO session key from WebCookie is sent, so the server answers for the member
        // the app logged in as.
        c.setRequestProperty("Cookie", "fnssso_https_sessionkey=" + WebCookie.fnsssoSessionKey)
        // Getting outputStream with doOutput set turns the request into a POST with an empty JSON
        // object as its body. The caller then reads the response.
        if (post) c.apply { doOutput = true; setRequestProperty("Content-Type", "application/json") }.outputStream.use { it.write("{}".toByteArray()) }
        return c
    }

    @Test
    fun bottomBarSwitchesTabs() {
        val home = home().get()
        assertTrue(AppHost.texts(home).contains(topText))
        // Setting selectedItemId has the same effect as tapping the bar item, and the apps tab's
        // content replaces the top tab's.
        home.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).selectedItemId = R.id.menu_home_bottom_apps
        AppHost.settle()
        assertTrue(AppHost.texts(home).contains("暗記カード"))
        assertFalse(AppHost.texts(home).contains(topText))
    }

    @Test
    fun fragmentFlagPicksTheTab() {
        // The university search path is expected to start a fresh home on the search tab. The test
        // reads that new activity and checks that the checked bar item matches the tab shown.
        Common.linkToNative(appContext().manabiHost + "daigaku/", home().get())
        val home = AppHost.next() as HomeBottomBaseActivity
        assertTrue(AppHost.texts(home).contains("条件から大学を探す"))
        assertFalse(AppHost.texts(home).contains(topText))
        assertTrue(home.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.findItem(R.id.menu_home_bottom_search).isChecked)
    }

    @Test
    fun drawerEntryOpensItsScreen() {
        val home = home().get()
        // The menu button opens the drawer that holds the setting entry.
        home.findViewById<View>(R.id.btn_menu).performClick()
        home.findViewById<View>(R.id.menu_setting).performClick()
        val setting = AppHost.next()!!
        assertTrue(setting is SettingActivity)
        assertTrue(AppHost.texts(setting).contains("画面をスリープさせない"))
    }

    @Test
    fun badgesShowTheServersMailAndCart() {
        val controller = home()
        val home = controller.get()
        val login = logIn(home)
        // the cart cookie the server sets on adding two brochures
        val cart = web("ops/gutapp/ShiryoCartAddAction.do?shiryoCd=1015,01_1120,02").getHeaderField("Set-Cookie").substringBefore(";")
        CookieManager.getInstance().setCookie(appContext().manabiHost, cart)
        // Home learns of the login only through the login screen's result. Delivering RESULT_OK
        // and then pausing and resuming makes home reload its badges with the new session and the
        // cart cookie.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null)
        controller.pause().resume()
        AppHost.settle()

        // The expected count comes from the same search the server answers, counting entries whose
        // alppeadFlg is false. For example, five messages with two flagged true give 3, so the
        // test does not depend on the seed mail set.
        val mails = JSONArray(web("mdapi/public/get-message/search", true).inputStream.reader().readText())
        val unread = (0 until mails.length()).count { !mails.getJSONObject(it).getBoolean("alppeadFlg") }
        assertEquals(unread.toString(), home.findViewById<TextView>(R.id.badge_mail).text.toString())
        // The cart badge counts the two brochure codes added above.
        assertEquals("2", home.findViewById<TextView>(R.id.badge_cart).text.toString())
    }

    @Test
    fun ssoRenewsAnEndedSessionAndPassesTheWholeNextUrl() {
        val home = home().get()
        logIn(home)
        // the app's session has ended on the server; its auth id is still good
        appStorage().setSnsLoginInfo(appStorage().getSnsLoginInfo().apply { sessionId = "ended" })
        // This URL carries its own query string, which must travel as the single next parameter
        // and not merge with the SSO URL's own query.
        val next = "https://cnavi.norvivel.ne.jp/student/orderSelect?productType=ssnavi&from=app"
        Common.openUrlWithSSO(next, {}, home)
        AppHost.settle()
        // Clearing the query leaves only the endpoint to compare. getQueryParameter decodes next,
        // so it must equal the original string exactly.
        val sso = shadowOf(home).nextStartedActivity.data!!
        assertEquals(appContext().snsAuthHost + "appsso/sso", sso.buildUpon().clearQuery().build().toString())
        assertEquals(next, sso.getQueryParameter("next"))
    }

    @Test
    fun failedMasterDataReachesErrorScreen() {
        // the server's own master data (it runs outside Robolectric's class loader), answered as not available
        val master = ClassLoader.getSystemClassLoader().loadClass("stub.StubServer").getMethod("data", String::class.java).invoke(null, "daigaku-master")
        // Gson's JsonObject is reached by reflection because it belongs to the system class
        // loader. addProperty overwrites the existing status value.
        val status = master.javaClass.getMethod("addProperty", String::class.java, String::class.java)
        status.invoke(master, "status", "maintenance")
        // The finally block puts status back to success, so a failing assertion here cannot leave
        // later tests with master data in maintenance.
        try {
            home()
        } finally {
            status.invoke(master, "status", "success")
        }
        // home() itself returns normally. The error screen is the next activity started after the
        // failed master data.
        val error = AppHost.next()!!
        assertTrue(error is ErrorActivity)
        assertTrue(AppHost.texts(error).contains("通信エラー"))
    }

    @Test
    fun featureUnderMaintenanceShowsItsPopup() {
        // the server's start info (outside Robolectric's class loader) names the mail screen as closed
        val loader = ClassLoader.getSystemClassLoader()
        val start = loader.loadClass("stub.StubServer").getMethod("data", String::class.java).invoke(null, "start-info")
        // Walks from start-info to maintenance to features as Gson objects, looking up each method
        // on the object's runtime class.
        val maintenance = start.javaClass.getMethod("getAsJsonObject", String::class.java).invoke(start, "maintenance")
        val features = maintenance.javaClass.getMethod("getAsJsonArray", String::class.java).invoke(maintenance, "features")
        // add and remove are looked up with JsonElement as the parameter type because getMethod
        // matches declared parameter types, not the argument's subclass.
        val element = loader.loadClass("com.google.gson.JsonElement")
        val closed = loader.loadClass("com.google.gson.JsonParser").getMethod("parseString", String::class.java)
            .invoke(null, """{"feature": "mail", "type": "close", "title": "メッセージ停止中", "message": "ただいまメンテナンス中です。"}""")
        features.javaClass.getMethod("add", element).invoke(features, closed)
        // The closed entry is removed as soon as home is built, so only this start sees the
        // feature closed. The popup check below relies on home having read the start info during
        // setup.
        val home = try { home().get() } finally { features.javaClass.getMethod("remove", element).invoke(features, closed) }
        home.findViewById<View>(R.id.btn_mail).performClick()
        AppHost.settle()
        assertTrue(AppHost.texts(home).containsAll(listOf("メッセージ停止中", "ただいまメンテナンス中です。")))
        // No screen may start: the closed feature shows its popup in place of the mail screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
