/*
 * Looks up once per row view the five text views and the edit icon that
 * CalendarReminderListAdapter fills and wires in onBindViewHolder, so binding doesn't search the
 * layout again.
 */
package jp.co.norvivel.manabi.calendar

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvivel.manabi.R

class CalendarReminderListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var tv_push_date:TextView = itemView.findViewById(R.id.tv_push_date)
    var tv_push_time: TextView = itemView.findViewById(R.id.tv_push_time)
    var tv_push_name: TextView = itemView.findViewById(R.id.tv_push_name)
    var tv_push_content: TextView = itemView.findViewById(R.id.tv_push_content)
    var tv_set_date:TextView = itemView.findViewById(R.id.tv_set_date)
    var btn_push_edit: ImageView = itemView.findViewById(R.id.btn_push_edit)

}
