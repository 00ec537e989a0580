/*
 * Binds a list of calendar events to RecyclerView rows, each showing the title, an HTML detail
 * block, a date range and, for some events, a tappable name area that opens a school page.
 * onCreateViewHolder inflates each row and records the title's default text colours once.
 * onBindViewHolder tints alternate rows and hands off to setUnivItemText. That method first resets
 * the link state left over from a recycled row, then decides the link, the text colour and the
 * arrow icon for the event. Taps go to Common.openURL with the adapter's context.
 */
package jp.co.norvivel.manabi.calendar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.calendar.model.Event
import jp.co.norvivel.manabi.calendar.model.MoshiCalendarEvents
import jp.co.norvivel.manabi.profile.formatDisplayTime
import java.text.SimpleDateFormat
import java.util.Date

class CalendarCampusScheduleListAdapter(
    private var list: List<Event>,
    val context: Context
) :
    RecyclerView.Adapter<CalendarCampusScheduleListHolder>() {

    var v: ViewGroup? = null

    /**
     * Default title colours taken from the first inflated row, so that bind can restore them after
     * an earlier bind turned the title black.
     */
    private var eventNmColors: ColorStateList? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, pos: Int): CalendarCampusScheduleListHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.calendar_campus_schedule_list_item, viewGroup, false)
        val holder = CalendarCampusScheduleListHolder(view)
        // Only the first holder is read, so every row is assumed to share the layout's default
        // title colour.
        if (eventNmColors == null) eventNmColors = holder.tv_calendar_eventNm.textColors
        return holder
    }

    override fun onBindViewHolder(listHolder: CalendarCampusScheduleListHolder, pos: Int) {
        val post = list[pos]

        // Both branches set a colour because a recycled view keeps its old background: odd
        // positions (1, 3, …) get the fixed tint and even ones are cleared.
        if (pos % 2 != 0) {
            listHolder.itemView.setBackgroundColor(Color.parseColor("#E5F8FD"))
        } else {
            listHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        setUnivItemText(listHolder, post)
    }

    private fun setUnivItemText(listHolder: CalendarCampusScheduleListHolder, item: Event) {

        val moshi = MoshiCalendarEvents().setup()

        val eventType = item.eventType

        //イベント名
        listHolder.tv_calendar_eventNm.text = item.title

        // For ordinary events, the detail is wrapped in a paragraph with newlines turned into
        // <br>, and a blank detail yields empty text.
        if (!item.isOpencampusEventFlg) {
            val result1 = if (item.eventNmInfo.detail.isNotBlank()) { "<p>${item.eventNmInfo.detail}</p>".replace("\n", "<br>")} else {""}
            listHolder.tv_calendar_event_detail.text = HtmlCompat.fromHtml(result1, HtmlCompat.FROM_HTML_MODE_COMPACT)
        } else {
            //開催時間
            val timeStart = formatDisplayTime(item.openTimeStart)
            val timeEnd = formatDisplayTime(item.openTimeEnd)
            // The time line appears when either time is non-blank, so an event with only a start
            // time shows "[時間]start～".
            val openTime2 = if (timeStart.isBlank() && timeEnd.isBlank()) {""} else {"[時間]$timeStart～$timeEnd<br>"}


            //詳細(セットされていれば表示)
            val detail1 = if (item.eventNmInfo.detail.isNotBlank()) { "[詳細]${item.eventNmInfo.detail}"} else {""}
            // In this branch the detail is inserted without newline conversion, and with both
            // parts blank the paragraph renders as empty text.
            val result2 = "<p>${openTime2}${detail1}</p>"
            listHolder.tv_calendar_event_detail.text = HtmlCompat.fromHtml(result2, HtmlCompat.FROM_HTML_MODE_COMPACT)
        }

        // The end date is compared with today as a plain string, which orders correctly only when
        // end uses the same zero-padded year-month-day form; an event ending today is not later,
        // so it gets no link.
        val today = getToday()

        // Every bind restores the linkable defaults (no listener, visible icon, original colour),
        // and the branches below only take them away, so a recycled row cannot keep a stale link.
        listHolder.rl_calendar_schedule_item_name_group.setOnClickListener(null)
        listHolder.iv_calendar_schedule_goto_univ.visibility = View.VISIBLE
        eventNmColors?.let { listHolder.tv_calendar_eventNm.setTextColor(it) }

        //イベントタイプが210で、かつ終了日が本日より後の場合はリンク先をセット
        if(eventType == "210" && item.end > today) {
            //専門学校の場合
            if(isUnivCdSenmon(item.univCd)) {
                //参加フラグが0または未設定の場合のみリンク先をセット
                if(item.joinFlg != "0" && !item.joinFlg.isNullOrBlank()) {
                    //リンク先をセットしない
                    listHolder.tv_calendar_eventNm.setTextColor(ContextCompat.getColor(context, R.color.blackColor))
                    // Here a joinFlg that is non-blank and not "0" shuts off the link, matching
                    // the condition above.
                    listHolder.iv_calendar_schedule_goto_univ.visibility = View.INVISIBLE
                } else if(!item.senmonInfo.univInfoUrl.isNullOrBlank()) {
                    //url情報からリンク先をセット
                    val url = item.senmonInfo.univInfoUrl
                    if(!url.isNullOrBlank()) {
                        // The listener captures this row's URL, so rebinding the row to another
                        // event replaces it.
                        listHolder.rl_calendar_schedule_item_name_group.setOnClickListener{ onClickGoToUniv(url) }
                    } else {
                        //リンク先をセットしない
                        listHolder.tv_calendar_eventNm.setTextColor(ContextCompat.getColor(context, R.color.blackColor))
                        listHolder.iv_calendar_schedule_goto_univ.visibility = View.INVISIBLE
                    }
                } else {
                    //リンク先をセットしない
                    listHolder.tv_calendar_eventNm.setTextColor(ContextCompat.getColor(context, R.color.blackColor))
                    listHolder.iv_calendar_schedule_goto_univ.visibility = View.INVISIBLE
                }
            } else {
                //参加フラグが0、1または空の場合
                if(item.joinFlg == "0" || item.joinFlg == "1" || item.joinFlg == "") {
                    // When ocanCodes holds the school code, the link goes to the school's
                    // open-campus page; otherwise it goes to the school's index page.
                    val url = if(appContext().ocanCodes.contains(item.univCd)) {
                        //univ_cdがオープンキャンパス対応
                        appContext().manabiHost + "daigaku/school/" + item.univCd + "/opencampus/index.html"
                    } else {
                        appContext().manabiHost + "/daigaku/school/" + item.univCd + "/index.html"
                    }
                    // A joinFlg of "1" blanks the URL, so only "0" or an empty flag produce a
                    // link.
                    val urlOC = if(item.joinFlg == "1") { "" }else{ url }
                    if(urlOC.isNotBlank()) {
                        //リンク先が空でない場合
                        listHolder.rl_calendar_schedule_item_name_group.setOnClickListener{ onClickGoToUniv(urlOC) }
                    } else {
                        //リンク先をセットしない
                        listHolder.tv_calendar_eventNm.setTextColor(ContextCompat.getColor(context, R.color.blackColor))
                        listHolder.iv_calendar_schedule_goto_univ.visibility = View.INVISIBLE
                    }
                }
            }
        } else {
            //リンク先をセットしない
            listHolder.tv_calendar_eventNm.setTextColor(ContextCompat.getColor(context, R.color.blackColor))
            listHolder.iv_calendar_schedule_goto_univ.visibility = View.INVISIBLE
        }

        //イベント期間
        val start = if (item.start.isNotBlank()) { item.start.replace("-", "/") } else {""}
        // Dashes become slashes for display, and a blank side stays blank.
        val end = if (item.end.isNotBlank()) { item.end.replace("-", "/") } else {""}

        val result3 = "$start ～ $end"
        // A single date is shown when start equals end or one side is blank. When both are blank
        // the duration text is cleared.
        if (start == end || start.isBlank() || end.isBlank()) {
            // A single value is shown here. When start equals end, both assignments write the same
            // text, and when only one side is set, that side wins.
            listHolder.tv_calendar_schedule_duration.text = ""
            if (start.isNotBlank()) {
                listHolder.tv_calendar_schedule_duration.text = start
            }
            if (end.isNotBlank()) {
                listHolder.tv_calendar_schedule_duration.text = end
            }
        } else {
            // The range form is used only when both dates are present and they differ.
            listHolder.tv_calendar_schedule_duration.text = result3
        }
    }

    private fun onClickGoToUniv(url: String) {
        Common.openURL(url,context)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * 本日
     */
    fun getToday(): String {
        val date = Date()
        // Formats in the device's default time zone and locale, giving the same hyphenated
        // year-month-day shape that end is compared against.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        return dateFormat.format(date)
    }

}
