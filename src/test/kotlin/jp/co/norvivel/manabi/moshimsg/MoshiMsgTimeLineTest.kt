package jp.co.norvivel.manabi.moshimsg

import android.webkit.CookieManager
import java.time.Duration
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appMail
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.SnsLoginInfo
import jp.co.norvivel.manabi.mail.RequestMailGet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import okhttp3.OkHttpClient
import okhttp3.Request
import jp.co.norvivel.manabi.home.BrowserActivity
import jp.co.norvivel.manabi.home.handlePushMoshiMsg
import stub.AppHost

/** Logs the seed member in the way the app keeps a login: stored login info and the web cookies. */
fun loginSeedMember() {
    appStorage().setSnsLoginInfo(SnsLoginInfo().apply { userid = "SASSI0000001"; sessionId = "s1" })
    for (c in listOf("fnssso_https_sessionkey=7c1e9a40d2b5", "digi_grade=3", "member_type_key=RElHSQ", "mana_uk=uk0000001"))
        CookieManager.getInstance().setCookie(appContext().manabiHost, c)
}

/** A screen of the app's to follow links from (the in-app browser does the same). */
fun caller(): android.app.Activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

/** The unread count the home badge shows, fetched as home fetches it. */
fun homeBadgeCount(): Int {
    var done = false
    RequestMailGet(object : RequestCallback {
        override fun response(base: BaseRequest) { done = true }
    }, null).execute()
    for (i in 0 until 200) if (!done) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    return appMail().unreadCount()
}

private fun content(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.ll_moshimsg_item_content_group)

@RunWith(RobolectricTestRunner::class)
class MoshiMsgTimeLineTest {

    @Test
    fun timelineListsFiltersPagesAndMarksRead() {
        loginSeedMember()
        val badge = homeBadgeCount()
        Common.linkToNative(appContext().manabiHost + "msg/view/list?anaId=20261216001", caller())
        val screen = AppHost.next()!!
        assertTrue(AppHost.texts(screen).any { it.endsWith("三者面談の日程について") })
        val list = screen.findViewById<RecyclerView>(R.id.rv_moshimsg_list)
        assertEquals(5 + 1, list.adapter!!.itemCount)
        // only the message asked for is open until "全て開く"
        assertEquals(View.GONE, content(list, 1).visibility)
        screen.findViewById<TextView>(R.id.tv_moshimsg_item_all_show).performClick()
        AppHost.settle()
        assertEquals(View.VISIBLE, content(list, 1).visibility)
        list.scrollToPosition(5)
        AppHost.settle()
        list.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.rl_moshimsg_list_more_show_group).performClick()
        assertEquals(7 + 1, list.adapter!!.itemCount)
        // the message asked for, shown open at the top, has been marked read on the server
        list.scrollToPosition(0)
        AppHost.settle()
        screen.findViewById<Spinner>(R.id.sp_moshimsg_timeline_filter).setSelection(1)
        AppHost.settle()
        assertEquals(2 + 1, list.adapter!!.itemCount)
        assertEquals(badge - 1, homeBadgeCount())
    }

    @Test
    fun routesOpenUniversityPageAndBrochureCart() {
        loginSeedMember()
        appStorage().saveLoginId("SASSI0000001")
        appStorage().savePassword("Manabi2026")
        // a push names the message: the timeline opens at it
        handlePushMoshiMsg("20261201001", caller())
        val screen = AppHost.next()!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val list = screen.findViewById<RecyclerView>(R.id.rv_moshimsg_list)
        list.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<View>(R.id.tv_moshimsg_item_main_guideline).performClick()
        AppHost.settle()
        val cart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, cart.component!!.className)
        assertTrue(cart.getStringExtra("url")!!.endsWith("shiryo/gutapp/s/crt/cartContents.do"))
        // the server now holds the brochures on the member's list
        val page = OkHttpClient().newCall(Request.Builder().url(cart.getStringExtra("url")!!).header("Cookie", "mana_uk=uk0000001").build()).execute()
        assertTrue(page.body!!.string().contains("東北大学 大学案内2027"))
        // tapped again, the brochures already on the list are not added twice, and the user is told
        list.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<View>(R.id.tv_moshimsg_item_main_guideline).performClick()
        AppHost.settle()
        assertTrue(AppHost.texts(screen).contains("パンフ・願書はすでに取り寄せリストに追加済みです。"))
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // sub route 02 (大学情報) from the dialog opens the university's page
        list.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<View>(R.id.iv_moshi_item_sub_guideline).performClick()
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lv_moshimsg_sub_guideline_list).performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val univ = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(univ.getStringExtra("url")!!.endsWith("daigaku/school/1120/index.html"))
    }
}
