/*
 * Builds the reminder list each time the screen comes to the front. It reads the stored reminder
 * entries from appStorage, keeps those dated today or later, and sorts them by date, time and
 * alarmRequestId. It then hands them to CalendarReminderListAdapter, or shows the no-data text
 * when none are left. Before that, it writes into each kept entry its index in the stored,
 * unfiltered list, which the adapter later uses to delete that entry from storage.
 */
package jp.co.norvivel.manabi.calendar

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo

class CalendarReminderActivity : ManabiBaseActivity() {
    private var reminderListAdapter: CalendarReminderListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_reminder)
        // The back icon goes through the dispatcher, so it acts like the system back action.
        findViewById<ImageView>(R.id.iv_nav_back)?.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        // Building here rather than in onCreate reloads storage each time the screen returns, for
        // example after the settings screen opened from a row's edit menu.
        initView()
    }

    private fun initView() {
        //登録リストを登録している一覧。
        var appStorage = appStorage()
        var items = appStorage.getCalendarPush()
        // stored keeps the whole list as read, past entries included, because the index written
        // into each entry must refer to storage, not to the filtered list.
        val stored = items
        //リマインダから削除のフラグ管理用
        var newItems: MutableList<CalendarPushPageInfo> = mutableListOf()

        //リマインダ一覧のリスト取得
        if (items != null && items.isNotEmpty()) {
            //今日の日付取得
            val dateNow: String = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())

            //今日以降のリマインダを検索
            val delItems = items.filter { it.pushDateStr >= dateNow }
            //削除対象外を設定
            newItems.addAll(delItems)
        }

        //リマインダリストに追加
        items = newItems
        // Past entries were dropped above by comparing pushDateStr with today's yyyy-MM-dd as
        // strings. That matches date order only because both are fixed-width and zero-padded.
        // Entries dated today stay even if their time has passed.
        if(items.isNotEmpty()){
            //リマインダ一覧のリスト
            if (items.size > 1) {
                // Orders by date, then time, then alarmRequestId, so entries at the same moment
                // keep a fixed order. Stored times may have an unpadded hour ("7:05"), so they are
                // padded to "07:05" before comparing.
                items.sortWith { item1, item2 ->
                    //日付
                    if (item1.pushDateStr.compareTo(item2.pushDateStr) == 0) {
                        //時間
                        val time = item1.pushTimeStr.padStart(5, '0').compareTo(item2.pushTimeStr.padStart(5, '0'))
                        if (time == 0) {
                            item1.alarmRequestId.compareTo(item2.alarmRequestId)
                        } else {
                            time
                        }
                    } else {
                        item1.pushDateStr.compareTo(item2.pushDateStr)
                    }
                }
            }
        }

        if (items.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_calendar_reminder_nodata)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_calendar_reminder_list)?.visibility = View.GONE
        } else {
            var itemIdx = 0
            items.forEach {
                // position holds the entry's index in the stored list as a string, which edit and
                // remove change. The adapter reads it back with toInt().
                it.position = stored.indexOf(it).toString()
                itemIdx ++
            }

            findViewById<TextView>(R.id.tv_calendar_reminder_nodata)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_calendar_reminder_list)?.visibility = View.VISIBLE

            //レイアウトマネージャー生成
            findViewById<RecyclerView>(R.id.rv_calendar_reminder_list)?.layoutManager = LinearLayoutManager(this)
            // The adapter keeps this same list and changes it in place when a row is removed.
            reminderListAdapter = CalendarReminderListAdapter(items, this)
            findViewById<RecyclerView>(R.id.rv_calendar_reminder_list)?.adapter = reminderListAdapter
        }
    }
}
