/*
 * Shows a two-tab screen. The first tab lists news items from appContext().shirase, filtered and
 * sorted once in onCreate. The second tab lists notifications fetched from the server the first
 * time that tab is opened. onTabSelected starts TaskGetNotifications, and its onPostExecute hands
 * the result back through requestNotificationsResult on the main thread. The visibility of the
 * progress and "no_notify" views doubles as request state, so the fetch runs at most once per
 * screen unless a non-empty result is never shown.
 */
package jp.co.norvivel.manabi.home

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import aws.model.InfomationDialogItem
import aws.model.NotificationItem
import aws.model.ResNotificationLIst

import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger

import java.text.SimpleDateFormat

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage

import org.json.JSONObject

class ShiraseActivity : ManabiBaseActivity(), TabLayout.OnTabSelectedListener {
    /**
     * Filled and sorted only in onCreate. List positions map one-to-one onto this list, so click
     * handlers index it directly.
     */
    var datas = mutableListOf<InfomationDialogItem>()
    /**
     * Stays empty until requestNotificationsResult receives a non-empty list, which replaces it
     * wholesale.
     */
    var notifications: List<NotificationItem> = listOf()
    val adapter = object: BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Each row is rendered from a normalized copy, so null fields fall back to defaults;
            // for example, a missing backgroundColor becomes "#FFFFFFFF" before Color.parseColor
            // reads it.
            val item = checkInfomationDialogItem(datas[position])
            // A fresh row is inflated on every call; convertView is not reused.
            val view = layoutInflater.inflate(R.layout.shirase_item, parent, false)
            view.findViewById<TextView>(R.id.title).text = item.title
            view.findViewById<TextView>(R.id.publish_date).text = item.publishDate
            view.findViewById<TextView>(R.id.category).text = item.category
            view.findViewById<TextView>(R.id.category).setBackgroundColor(Color.parseColor(item.backgroundColor))
            return view
        }

        override fun getItem(position: Int): Any {
            return datas[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return datas.size
        }
    }

    private val adapterNotification: BaseAdapter = object : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View = layoutInflater.inflate(R.layout.shirase_notification, parent, false)
            val notify: NotificationItem = notifications[position]
            view.findViewById<TextView>(R.id.sender).text = notify.title
            view.findViewById<TextView>(R.id.preview).text = notify.message
            view.findViewById<TextView>(R.id.date).text = notify.publishedDatetime
            // The arrow marks the same three actions that the notification click handler in
            // onCreate acts on.
            if (notify.isLink()) {
                view.findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.arrow).visibility = View.INVISIBLE
            }
            return view
        }

        override fun getItem(position: Int): Any {
            return notifications[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return notifications.size
        }
    }

    /**
     * Parses a yyyy-MM-dd string into epoch milliseconds in the default time zone. Any failure
     * yields 0, so an unparsable date ranks after every parsed date in the descending tie-break of
     * the sort.
     */
    fun parseDate(str: String): Long {
        return try {
            SimpleDateFormat("yyyy-MM-dd").parse(str).time
        } catch (e: Throwable) {
            0L
        }
    }

    /**
     * Opens a news item from the list. The dismiss listener records the id with addShiraseShown
     * only if the dialog reports its check as ticked, but hideCheck hides that check here. The
     * analytics event tags the open as "auto" false.
     */
    private fun showShirase(item: InfomationDialogItem) {
        val dlg = shiraseDialog(this, item)

        dlg.setOnDismissListener {
            if (dlg.isShowChecked == true) {
                appStorage().addShiraseShown(item.id)
            }
        }

        dlg.hideCheck()
        dlg.show()

        GA.event("show_information_dialog", mapOf("id" to item.id, "auto" to "false"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shirase)

        // Login state and grade are read once, so the news list reflects them as they were when
        // the screen was created.
        val isLogin = Common.isLogin()
        val grade = WebCookie.getDigiGrade()

        for (item in appContext().shirase) {
            // Keeps only items whose target grade, login status and PCL flag allow display; see
            // shiraseCanShow.
            if (shiraseCanShow(item, isLogin, grade)) {
                datas.add(item)
                Logger.d("${item.publishDate}, ${parseDate(item.publishDate)}")
            }
        }

        // 表示順の昇順、同じ場合は公開日の新しい順
        datas.sortWith(
            compareBy<InfomationDialogItem> { it.displayOrder }
                .thenByDescending { parseDate(it.publishDate) }
        )

        findViewById<ListView>(R.id.list_view).adapter = adapter
        findViewById<ListView>(R.id.list_view).setOnItemClickListener { parent, view, i, l ->
            showShirase(datas[i])
        }
        // With no visible news, the empty-state text replaces the list.
        if (datas.isEmpty()) {
            findViewById<TextView>(R.id.no_shirase).visibility = View.VISIBLE
            findViewById<ListView>(R.id.list_view).visibility = View.INVISIBLE
        }

        // Only onTabSelected does anything; reselecting or unselecting a tab is ignored.
        findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(this)
        findViewById<ListView>(R.id.list_notification).adapter = adapterNotification
        findViewById<ListView>(R.id.list_notification).setOnItemClickListener { parent, view, i, l ->
            val notify: NotificationItem = notifications[i]
            // The action decides what data must contain: "url" for the two open actions and
            // "message_id" for "show_message". Any other action does nothing.
            when (notify.action) {
                "open_url_inapp" -> {
                    Common.openURLIn(JSONObject(notify.data).getString("url"), this)
                }
                "open_url_browser" -> {
                    Common.openURLOut(JSONObject(notify.data).getString("url"), this)
                }
                "show_message" -> {
                    // A message opens only when the "mail" feature is not under maintenance and
                    // Common.showMail() allows it.
                    if (!chkFeatureMaintenanceClose("mail") && Common.showMail()) {
                        val messageId: String = JSONObject(notify.data).getString("message_id")
                        handlePushMoshiMsg(messageId, this)
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Reads the selected position from the TabLayout rather than from the tab argument;
        // position 0 is the news tab.
        if (findViewById<TabLayout>(R.id.tab).selectedTabPosition == 0) {
            findViewById<FrameLayout>(R.id.group_shirase).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.group_notify).visibility = View.INVISIBLE
        } else {
            findViewById<FrameLayout>(R.id.group_shirase).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.group_notify).visibility = View.VISIBLE
            // Fetches only on the first visit. After an empty or failed result, no_notify is
            // visible; after a success, the list is non-empty; while a request is running, the
            // progress bar is visible. Each of these blocks another request.
            if (notifications.isEmpty() &&
                findViewById<TextView>(R.id.no_notify).visibility == View.INVISIBLE &&
                findViewById<ProgressBar>(R.id.progress).visibility == View.INVISIBLE) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                requestNotifications()
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    private fun requestNotifications() {
        TaskGetNotifications(this).execute()
    }

    /**
     * A null result (failed request) is handled like an empty list, hiding the progress bar and
     * showing no_notify.
     */
    fun requestNotificationsResult(result: ResNotificationLIst?) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
        val items = result?.items ?: listOf()
        Logger.d(items)
        if (items.isEmpty()) {
            findViewById<TextView>(R.id.no_notify).visibility = View.VISIBLE
        } else {
            notifications = items
            adapterNotification.notifyDataSetChanged()
        }
    }
}
