/*
 * Holds the five child views of a schedule row. Each one is looked up by id once, when the holder
 * is created, so the adapter can reset and overwrite them on every bind without searching the view
 * tree again.
 */
package jp.co.norvivel.manabi.calendar

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvivel.manabi.R

class CalendarCampusScheduleListHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    var tv_calendar_eventNm: TextView = itemView.findViewById(R.id.tv_calendar_eventNm)
    var iv_calendar_schedule_goto_univ: ImageView = itemView.findViewById(R.id.iv_calendar_schedule_goto_univ)
    var rl_calendar_schedule_item_name_group: RelativeLayout = itemView.findViewById(R.id.rl_calendar_schedule_item_name_group)
    var tv_calendar_event_detail: TextView = itemView.findViewById(R.id.tv_calendar_event_detail)
    var tv_calendar_schedule_duration: TextView = itemView.findViewById(R.id.tv_calendar_schedule_duration)
}
