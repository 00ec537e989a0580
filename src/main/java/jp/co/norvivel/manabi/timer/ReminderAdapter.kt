/*
 * Shows reminders in a RecyclerView and keeps them stored. initData loads a list without saving
 * it. addItem, removeItem and updateItem each edit the list, then notifyData sorts it, writes it
 * to appStorage, redraws and calls onDataChanged. Row taps go to the listener with the model and
 * the position it was bound at.
 */
package jp.co.norvivel.manabi.timer

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.timer.model.ReminderModel
import jp.co.norvivel.manabi.timer.utils.ignoreTimeZero
import jp.co.norvivel.manabi.timer.utils.setSafeOnClickListener

class ReminderAdapter(private val onItemReminderClickListener: OnItemReminderClickListener,
                      private var typeface: Typeface?) : RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder>() {

    /**
     * This is the adapter's own copy, because initData copies the given list, so later edits don't
     * touch the caller's list.
     */
    private var reminders: MutableList<ReminderModel> = ArrayList()
    /**
     * When this is false, every bell is gray whatever each reminder's isEnable is.
     */
    private var isSystemNotificationOn = true

    fun initData(list: List<ReminderModel>) {
        this.reminders = list.toMutableList()
        notifyDataSetChanged()
    }

    fun updateNotificationSetting(isEnable: Boolean) {
        this.isSystemNotificationOn = isEnable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReminderViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.reminder_list_item, viewGroup, false)
        return ReminderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return reminders.size
    }

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        val user = reminders[position]

        typeface?.let {
            holder.itemView.findViewById<TextView>(R.id.tv_day).typeface = it
            holder.itemView.findViewById<TextView>(R.id.tv_time).typeface = it
        }

        holder.itemView.findViewById<TextView>(R.id.tv_day).text = user.textDays
        // A null time leaves the time text empty.
        holder.itemView.findViewById<TextView>(R.id.tv_time).text = user.time?.ignoreTimeZero()

        // The bell is blue only if both flags hold; for example, isEnable true with system
        // notifications off gives gray.
        holder.itemView.findViewById<AppCompatImageView>(R.id.iv_notification).setColorFilter(ContextCompat.getColor(holder.itemView.context, if (user.isEnable && isSystemNotificationOn) R.color.colorBlue else R.color.colorGray))
        // The position is captured at bind time. Every change redraws all rows, so rows are bound
        // again with current positions.
        holder.itemView.findViewById<AppCompatImageView>(R.id.iv_notification).setSafeOnClickListener {
            onItemReminderClickListener.onChangeNotification(user, position)
        }

        holder.itemView.findViewById<AppCompatImageView>(R.id.iv_delete).setSafeOnClickListener {
            onItemReminderClickListener.onDelete(user, position)
        }

        // Both the day area and the time text open the detail.
        holder.itemView.findViewById<FrameLayout>(R.id.fl_day).setSafeOnClickListener {
            onItemReminderClickListener.onGoToDetail(user, position)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_time).setSafeOnClickListener {
            onItemReminderClickListener.onGoToDetail(user, position)
        }
    }

    fun addItem(reminderModel: ReminderModel) {
        reminders.add(reminderModel)
        notifyData()
    }

    fun removeItem(reminderModel: ReminderModel) {
        // The first model equal to the argument is removed. If there is no match, nothing is
        // removed, but the list is still saved and redrawn.
        reminders.remove(reminderModel)
        notifyData()
    }

    fun updateItem(position: Int, reminderNew: ReminderModel) {
        // The position must be in range or this throws. Because the list is sorted again
        // afterwards, the new item may end up at another index.
        reminders[position] = reminderNew
        notifyData()
    }

    private fun notifyData() {
        // This uses ReminderModel's natural ordering. Sorting before saving keeps the stored order
        // and the shown order the same.
        this.reminders.sort()
        appStorage().setReminderList(reminders)
        notifyDataSetChanged()
        onItemReminderClickListener.onDataChanged()
    }

    inner class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
