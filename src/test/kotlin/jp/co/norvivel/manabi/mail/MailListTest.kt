/*
 * Robolectric test of the mail list: six messages in all, two under the teacher tab and four under
 * the school tab. Opening one marks it read, which lowers home's badge by one. The badge is read
 * before the list opens so the drop is measured against that count.
 */
package jp.co.norvivel.manabi.mail

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.moshimsg.homeBadgeCount
import jp.co.norvivel.manabi.moshimsg.loginSeedMember
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class MailListTest {

    @Test
    fun mailTabsListAndDetailMarksRead() {
        loginSeedMember()
        val badge = homeBadgeCount()
        val screen = AppHost.start(Intent(RuntimeEnvironment.getApplication(), MailListActivity::class.java))
        val list = screen.findViewById<ListView>(R.id.mail_list)
        assertEquals(6, list.adapter.count)
        screen.findViewById<TextView>(R.id.tv_tab_teacher).performClick()
        AppHost.settle()
        assertEquals(2, list.adapter.count)
        screen.findViewById<TextView>(R.id.tv_tab_school).performClick()
        AppHost.settle()
        assertEquals(4, list.adapter.count)
        // performItemClick with a null view still opens the detail of the first row.
        list.performItemClick(null, 0, 0)
        val detail = AppHost.next()!!
        assertEquals(MailDetailActivity::class.java, detail.javaClass)
        assertEquals(badge - 1, homeBadgeCount())
    }
}
