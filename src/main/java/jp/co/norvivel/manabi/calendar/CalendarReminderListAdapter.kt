/*
 * Shows each reminder entry as a striped row with its time, name, content, and push and calendar
 * dates, and gives each row a popup menu to edit or remove it. Remove deletes the entry from
 * appStorage by the stored index kept in its position, drops the row, lowers the stored index of
 * later rows, and cancels the alarm by alarmRequestId. Edit may first offer the notification
 * settings, then passes the entry through appContext to CalendarPushSettingActivity.
 */
package jp.co.norvivel.manabi.calendar

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo
import jp.co.norvivel.manabi.home.SettingActivity

class CalendarReminderListAdapter(private var reminderList: MutableList<CalendarPushPageInfo>,
                                  /**
                                   * アクティビティを所有する
                                   */
                                  val context: Context
) : RecyclerView.Adapter<CalendarReminderListHolder>() {
    /**
     * These are found in onCreateViewHolder and stay null until the first row is created; remove
     * uses the last two to show the no-data text once the last row is gone.
     */
    var v: ViewGroup? = null
    var noItemView: TextView? = null
    var listView: RecyclerView? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CalendarReminderListHolder {

        val view: View = LayoutInflater.from(context).inflate(R.layout.calendar_reminder_list_item, viewGroup, false)
        // viewGroup is the RecyclerView, so its parent holds both the no-data text and the list;
        // the cast fails if that parent is not a ViewGroup.
        v = viewGroup.parent as ViewGroup
        noItemView = v?.findViewById<View>(R.id.tv_calendar_reminder_nodata) as TextView?
        listView = v?.findViewById<View>(R.id.rv_calendar_reminder_list) as RecyclerView?

        listView?.visibility = View.VISIBLE
        noItemView?.visibility = View.GONE

        return CalendarReminderListHolder(view)
    }

    override fun onBindViewHolder(holder: CalendarReminderListHolder, position: Int) {
        val itemData = reminderList[position]

        // Odd rows (1, 3, 5…) get the tint and even rows are cleared, so a recycled view never
        // keeps the wrong colour.
        if(position % 2 != 0){
            holder.itemView.setBackgroundColor(Color.parseColor("#E5F8FD"))
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        //メンバー設定
        holder.tv_push_time.text = itemData.pushTimeStr
        holder.tv_push_name.text = itemData.pushNm
        holder.tv_push_content.text = itemData.pushContent

        //日付フォーマットを変換
        val fromFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        val toFormat = SimpleDateFormat("M月d日", Locale.JAPAN)
        // parse throws if a stored date is not yyyy-MM-dd; the output drops the year and leading
        // zeros, so month 03 day 09 shows as 3月9日.
        val source_calendar_date = fromFormat.parse(itemData.calendarDateStr)
        val source_push_date = fromFormat.parse(itemData.pushDateStr)
        val push_date = toFormat.format(source_push_date)
        val calendar_date = toFormat.format(source_calendar_date)

        holder.tv_push_date.text = push_date
        holder.tv_set_date.text = calendar_date

            // 選択(選択)タッチ
            holder.btn_push_edit.setOnClickListener {
                val pm = PopupMenu(context, it)
                val inflater = pm.menuInflater
                inflater.inflate(R.menu.menu_calendar_push_list, pm.menu)
                pm.show()

                // 選択(選択)
                pm.setOnMenuItemClickListener { menuitem: MenuItem ->
                    when (menuitem.itemId) {
                        // This is the position captured when the row was bound; it stays right
                        // after a removal only because remove ends with a full rebind.
                        R.id.edit -> edit(position)
                        R.id.remove -> remove(position, itemData.calendarDateStr)
                    }
                    true
                }
            }
        }

    override fun getItemCount(): Int {
        return reminderList.size
    }

    /**
     * リマインダから削除
     */
    private fun removeItem(position: Int) {
        reminderList.removeAt(position)
        // Notify the adapter about the removed item
        notifyItemRemoved(position)
    }

    /**
     * リマインダから編集
     */
    private fun edit(position: Int) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        val isEnabled = notificationManagerCompat.areNotificationsEnabled()
        // With notifications on, the edit screen opens at once; otherwise the user may open
        // SettingActivity instead, while cancel still opens the edit screen.
        if (isEnabled) {
            gotoCalendarSetting(position)

        } else {
            AlertDialog.Builder(context)
                .setTitle("確認")
                .setMessage("通知設定はオフになっています、オンに設定しますか？")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    val intent = Intent(context, SettingActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(intent)
                }
                .setNegativeButton("キャンセル") { _, _ ->
                    gotoCalendarSetting(position)
                }
                .create()
                .show()
        }
    }

    /**
     * リマインダから削除
     */
    private fun remove(position: Int, calendarDate : String) {
        //登録リストを登録している一覧。
        var appStorage = appStorage()
        // Storage is read again, and the entry is removed from it by the stored index kept in
        // position, a string parsed with toInt.
        val items = appStorage.getCalendarPush()
        val removeItem = reminderList[position]
        // Example: stored [A, B, C] with A past gives shown rows B and C with positions "1" and
        // "2". Removing B deletes storage index 1, leaving [A, C], and the step below turns C's
        // position into "1".
        items.removeAt(removeItem.position.toInt())
        appStorage.setCalendarPush(items)

        //リマインダから削除
        removeItem(position)
        // The shown rows stay as they are; those stored after the removed entry move up one in
        // storage, so their stored position drops by one.
        reminderList.filter { it.position.toInt() > removeItem.position.toInt() }.forEach { it.position = (it.position.toInt() - 1).toString() }
        // The full rebind refreshes the position captured by each row's menu listener, which
        // notifyItemRemoved alone leaves at the old index for rows below.
        notifyDataSetChanged()
        //リマインダ登録一覧がなかったら、リマインダ一覧は表示しない
        if (reminderList.isEmpty()) {
            noItemView?.visibility = View.VISIBLE
            listView?.visibility = View.GONE
        }

        //削除機能
        val alarmIntent = Intent(context, CalendarAlarmReceiver::class.java)

        // The alarm is found by rebuilding a PendingIntent for CalendarAlarmReceiver with
        // alarmRequestId as request code; cancel matches only an alarm set with that code and an
        // equal intent.
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context,
            removeItem.alarmRequestId.toInt(),
            alarmIntent,
            PendingIntent.FLAG_IMMUTABLE)
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
        appContext().calendarIntent = pendingIntent
    }

    /**
     * カレンダ設定ページ
     */
    private fun gotoCalendarSetting(position: Int) {
        // If appContext holds no calendarPushInfo, no edit flag is set and null is written back.
        val calendarPushInfo = appContext().calendarPushInfo
        calendarPushInfo?.editFlg = true
        appContext().calendarPushInfo = calendarPushInfo
        val itemData = reminderList[position]
        //選択したアイテムを設定
        appContext().calendarPushPageInfo = itemData
        val intent = Intent(context, CalendarPushSettingActivity::class.java)
        context.startActivity(intent)
    }
}
