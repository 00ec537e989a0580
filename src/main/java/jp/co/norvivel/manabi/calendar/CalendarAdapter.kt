/*
 * Fills a seven-column month grid with one cell per Date from DateManager. Each cell shows its day
 * number, background and text colours, a mark icon, a notification badge, up to three event rows
 * and an overflow row. getView is the only rendering path: it reuses a CalendarViewHolder kept in
 * the view tag, resets every slot, then recomputes the cell from the constructor lists, the stored
 * push list and the current flag. The month navigation calls move DateManager, refill dateArray in
 * place and call notifyDataSetChanged, so the grid redraws through getView. selectedPos and
 * opencampus_show_flag are shared state that every cell draw reads.
 */
package jp.co.norvivel.manabi.calendar

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo
import jp.co.norvivel.manabi.calendar.model.Event
import jp.co.norvivel.manabi.calendar.model.Holiday
import jp.co.norvivel.manabi.calendar.model.MoshiCalendarEvents
import jp.co.norvivel.manabi.calendar.model.UnivListItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The three UnivListItem lists only feed the mark icon through getErrList, and eventData is
 * scanned in full for every cell drawn. When opencampus_show_flag is true, events of eventType
 * "210" are dropped from the event rows; when it is false they are shown.
 */
class CalendarAdapter(
    private val context: Context,
    private val eventData: List<Event>,
    private val holidayList: List<Holiday>,
    private val successionUnivList: List<UnivListItem>,
    private val duplicateUnivList: List<UnivListItem>,
    private val firstUnivList: List<UnivListItem>,
    private var opencampus_show_flag: Boolean = false
) : BaseAdapter() {
    /**
     * Grid position of the selected cell, or -1 for none. While it is -1, today's cell gets the
     * pale highlight instead. setSelectedPos does not redraw the grid by itself.
     */
    private var selectedPos = -1

    // inflater
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)

    // カレンダー用
    private val mDateManager = DateManager()

    //カレンダー配列
    val dateArray: MutableList<Date> = mDateManager.getDays().toMutableList()

    /**
     * Replaced with a new list built from appStorage().getCalendarPush() each time getView runs,
     * so anything assigned here from outside lasts only until the next cell is drawn.
     */
    var calendarPushList = mutableListOf<CalendarPushPageInfo>()

    var moshiCalendarEvents = MoshiCalendarEvents()

    init {
        // Setup runs before any getView call. The colour strings it later returns are passed to
        // Color.parseColor, which throws on a non-blank string it cannot parse.
        moshiCalendarEvents?.setup()
    }

    /**
     * カレンダーのタイトルに表示する月を取得
     */
    val titleMonth: String
        get() {
            // Formats the month DateManager currently points at, with no leading zero, followed by
            // 月.
            val simpleDateFormat = SimpleDateFormat("M月", Locale.JAPAN)
            return simpleDateFormat.format(mDateManager.mCalendar.time)
        }

    /**
     * Four-digit year of the same DateManager calendar followed by 年. Like titleMonth, it follows
     * any nextMonth, prevMonth or setCurrentMonth call.
     */
    val titleYear: String
        get() {
            val simpleDateFormat = SimpleDateFormat("yyyy年", Locale.JAPAN)
            return simpleDateFormat.format(mDateManager.mCalendar.time)
        }

    override fun getCount(): Int {
        return dateArray.size
    }

    /**
     * No item objects are exposed; callers work with positions and dateArray directly.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Takes a grid position, with -1 meaning none. The caller must trigger a redraw for the new
     * highlight to appear.
     */
    fun setSelectedPos(pos: Int) {
        selectedPos = pos
    }

    /**
     * Draws one cell in a fixed order: size, background, day colour, dimming, mark icon, push
     * badge, then event rows and overflow. Each slot is reset first because a recycled view keeps
     * whatever the previous date left in it.
     */
    override fun getView(position: Int, convertView1: View?, parent: ViewGroup): View {
        var convertView = convertView1

        val viewHolder: CalendarViewHolder

        // A new cell is inflated and its child views are cached in the tag. A recycled cell
        // supplies the cached holder, so the layout is searched only once per view.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.calendar_cell, null)

            viewHolder = CalendarViewHolder()

            // 日付
            viewHolder.dateText = convertView!!.findViewById(R.id.dateText)
            viewHolder.iv_event_error = convertView!!.findViewById(R.id.iv_event_error)
            viewHolder.notification = convertView!!.findViewById(R.id.notification)
            viewHolder.notificationCount = convertView!!.findViewById(R.id.tv_notification_count)

            viewHolder.tv_univ_1 = convertView!!.findViewById(R.id.tv_univ_1)
            viewHolder.tv_univ_2 = convertView!!.findViewById(R.id.tv_univ_2)
            viewHolder.tv_univ_3 = convertView!!.findViewById(R.id.tv_univ_3)
            viewHolder.tv_univ_4 = convertView!!.findViewById(R.id.tv_univ_4)
            convertView!!.tag = viewHolder

        } else {
            viewHolder = convertView!!.tag as CalendarViewHolder
        }

        // 幅は1/7、高さは週数で割る
        val metrics = context.resources.displayMetrics
        // Width is one seventh of the parent minus one dp in pixels. Height divides the parent by
        // DateManager's week count after reserving one dp per week. Example: a 1080 by 900 px
        // parent at density 3 with 5 weeks gives 1080/7-3 = 151 by (900-15)/5 = 177.
        val cellWidth = parent.width / 7 - metrics.density.toInt()
        val cellHeight = ((parent.height - metrics.density * mDateManager.getWeeks()) / mDateManager.getWeeks()).toInt()
        convertView!!.layoutParams = AbsListView.LayoutParams(cellWidth, cellHeight)

        //日付のみ表示
        val simpleDateFormat = SimpleDateFormat("d", Locale.JAPAN)
        viewHolder.dateText?.text = simpleDateFormat.format(dateArray.get(position))

        // セルの背景に色をつける
        convertView!!.setBackgroundColor(Color.WHITE)

        val sdftoday = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

        // Today's cell is found by comparing yyyy-MM-dd strings, so it matches only if
        // DateManager.getToday returns that same pattern. The check is skipped once any cell is
        // selected.
        if(selectedPos == -1) {
            if (sdftoday.format(dateArray.get(position)) == mDateManager.getToday()) {
                convertView!!.setBackgroundColor(Color.parseColor("#fcf8e3"))
            }
        }

        // Applied after the today colour, so a selected cell shows the selection colour.
        if(position == selectedPos){
            convertView!!.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.lightBlueColor
                ))
        }

        // The Calendar.DAY_OF_WEEK constants choose the weekend colours. This colour is used only
        // when the date is not found in holidayList.
        val color = when (mDateManager.getDayOfWeek(dateArray.get(position))) {
            //土日に色をつける
            Calendar.SUNDAY -> Color.RED
            Calendar.SATURDAY -> Color.BLUE
            //平日
            else -> Color.BLACK
        }

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        val targetDate = sdf.format(dateArray.get(position))

        // 休日かどうかチェック
        var isHoliday = false
        // Holidays match by exact string equality with the yyyy-MM-dd form, so a Holiday.date in
        // any other format never matches.
        for (holiday in holidayList) {
            val holidayDate = holiday.date

            if (targetDate == holidayDate) {
                isHoliday = true
                break
            }
        }

        if (isHoliday) {
            //休日に赤色をセット
            viewHolder.dateText?.setTextColor(Color.RED)
        } else {
            //平日、土日の色をセット
            viewHolder.dateText?.setTextColor(color)
        }

        // 今月じゃないセルは背景グレーにする
        if (!isCurrentMonth(position)) {
            // For days outside DateManager's current month, the background set above is dimmed to
            // alpha 80 of 255. This includes a today or selection colour.
            convertView!!.background?.alpha = 80
        }

        // Icon and badge start hidden on every draw, so a recycled cell does not keep the previous
        // date's state.
        viewHolder.iv_event_error?.visibility = View.INVISIBLE
        viewHolder.notification?.visibility = View.INVISIBLE
        viewHolder.notificationCount?.visibility = View.INVISIBLE
        viewHolder.notificationCount?.text = ""

        val targetDateErr = sdf.format(dateArray.get(position))

        // Only whether the list is empty matters here. An entry for this date in any of the three
        // UnivListItem lists shows the error icon.
        val errList = getErrList(targetDateErr)

        if (errList.size > 0) {
            viewHolder.iv_event_error?.visibility = View.VISIBLE
        }

        // Storage is read again for every cell, so the badge reflects the stored push list at draw
        // time. Each entry whose pushDateStr equals the cell's yyyy-MM-dd string adds one to the
        // count.
        calendarPushList = appStorage().getCalendarPush().toMutableList()
        val sdfDate = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        var count_calendarPushCount = 0
        for (pushInfo_s in calendarPushList) {
            val cellPushDate = sdfDate.format(dateArray.get(position))
            if (cellPushDate == pushInfo_s.pushDateStr) {
                count_calendarPushCount++
            }
        }

        // One matching push shows the icon alone; two or more also show the count, for example
        // three as (3). With no match, both views are GONE rather than INVISIBLE.
        if (count_calendarPushCount > 0) {
            viewHolder.notification?.visibility = View.VISIBLE
            if (count_calendarPushCount > 1) {
                viewHolder.notificationCount?.visibility = View.VISIBLE
                viewHolder.notificationCount?.text = "(" + count_calendarPushCount + ")"
            } else {
                viewHolder.notificationCount?.visibility = View.GONE
            }
        } else {
            viewHolder.notification?.visibility = View.GONE
            viewHolder.notificationCount?.visibility = View.GONE
        }

        val mFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        val targetDateEvent = mFormat.format(dateArray.get(position))

        // All four rows are cleared, given the plain corner background and hidden before events
        // are placed. Each tv_univ view must sit inside a ViewGroup parent, because the non-null
        // cast throws otherwise.
        viewHolder.tv_univ_1?.text = ""
        viewHolder.tv_univ_2?.text = ""
        viewHolder.tv_univ_3?.text = ""
        viewHolder.tv_univ_4?.text = ""

        viewHolder.tv_univ_1?.setBackgroundColor(Color.TRANSPARENT)
        viewHolder.tv_univ_2?.setBackgroundColor(Color.TRANSPARENT)
        viewHolder.tv_univ_3?.setBackgroundColor(Color.TRANSPARENT)

        (viewHolder.tv_univ_1?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner)
        (viewHolder.tv_univ_2?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner)
        (viewHolder.tv_univ_3?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner)

        (viewHolder.tv_univ_1?.getParent() as ViewGroup).visibility = View.INVISIBLE
        (viewHolder.tv_univ_2?.getParent() as ViewGroup).visibility = View.INVISIBLE
        (viewHolder.tv_univ_3?.getParent() as ViewGroup).visibility = View.INVISIBLE
        (viewHolder.tv_univ_4?.getParent() as ViewGroup).visibility = View.INVISIBLE

        // The span lists collect "210" events that cover this date after their start day. The
        // start lists collect any event whose start is this date. The Filter lists hold the subset
        // that may be drawn.
        val eventDataSpans = ArrayList<Event>()
        val eventDataStarts = ArrayList<Event>()

        val eventDataSpansFilter = ArrayList<Event>()
        val eventDataStartsFilter = ArrayList<Event>()

        if (eventData.isNotEmpty()) {
            eventData.forEach {
                // A missing or blank end is replaced by the March 31 that closes the
                // April-to-March year containing the start. Month 04 or later of year Y gives
                // (Y+1)-03-31; months 01 to 03 give Y-03-31. start must be at least seven
                // characters long, or substring throws.
                val endDate = if(it.end.isNullOrBlank()) {
                    val _year = it.start.substring(0,4)
                    val _mout = it.start.substring(5,7)
                    val nowYear = if(_mout.compareTo("04") >= 0) {
                        (_year.toInt() + 1).toString()
                    } else {
                        _year.toString()
                    }
                    "$nowYear-03-31"
                } else {
                    it.end
                }

                // スパンがあって、カレンダーの終了以内のイベント (startの日付は含まない)
                if((it.eventType == "210") && (targetDateEvent.compareTo(it.start) > 0 && targetDateEvent.compareTo(endDate) <= 0)) {
                    eventDataSpans.add(it)
                }
                // 開始日のイベント
                if ((it.start == targetDateEvent)) {
                    eventDataStarts.add(it)
                }
            }

            // オープンキャンパス非表示状態の場合
            if (opencampus_show_flag ) {
                // 表示しているイベント
                eventDataSpansFilter.addAll(eventDataSpans.filter { it.eventType != "210" })
                eventDataStartsFilter.addAll(eventDataStarts.filter { it.eventType != "210" })

                // 表示対象ではないイベント
                eventDataSpans.removeAll(eventDataSpans.filter { it.eventType == "210" })
                eventDataStarts.removeAll(eventDataStarts.filter { it.eventType == "210" })
            } else {
                eventDataSpansFilter.addAll(eventDataSpans)
                eventDataStartsFilter.addAll(eventDataStarts)
            }
        }

        // The first three span events take rows 1 to 3 in order; any further ones get no row.
        // Their titles are written only when the date is a Sunday (DAY_OF_WEEK 1), so a bar that
        // continues from earlier days is labelled only on Sundays.
        if (eventDataSpansFilter.isNotEmpty()) {
            eventDataSpansFilter.forEachIndexed { index, event ->
                val day = Calendar.getInstance() // カレンダーインスタンス生成
                // Calendarにセット
                val sdf_start = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
                // The same targetDateEvent is parsed on each iteration, so week is identical for
                // every span event of this cell.
                val da: Date? = sdf_start.parse(targetDateEvent)
                day.setTime(da)
                val week = day.get(Calendar.DAY_OF_WEEK)

                if (index + 1 == 1) {
                    (viewHolder.tv_univ_1?.getParent() as ViewGroup).visibility = View.VISIBLE

                    val eventColor = moshiCalendarEvents?.getPrimaryColorFromType(event.eventSubType)

                    if (!eventColor.isNullOrBlank()) {
                        viewHolder.tv_univ_1?.setBackgroundColor(Color.parseColor(eventColor))
                    }


                    if (week - 1 == 0) {
                        // A title longer than four characters keeps its first four characters plus
                        // ・・・. For example, a six-character title shows four characters and the
                        // marks.
                        if(event.title.length > 4) {
                            viewHolder.tv_univ_1?.text = event.title.substring(0, 4) + "・・・"
                        } else {
                            viewHolder.tv_univ_1?.text = event.title
                        }
                    }
                } else if (index + 1 == 2) {
                    (viewHolder.tv_univ_2?.getParent() as ViewGroup).visibility = View.VISIBLE

                    val eventColor = moshiCalendarEvents?.getPrimaryColorFromType(event.eventSubType)

                    if (!eventColor.isNullOrBlank()) {
                        viewHolder.tv_univ_2?.setBackgroundColor(Color.parseColor(eventColor))
                    }

                    if (week - 1 == 0) {
                        if(event.title.length > 4) {
                            viewHolder.tv_univ_2?.text = event.title.substring(0, 4) + "・・・"
                        } else {
                            viewHolder.tv_univ_2?.text = event.title
                        }
                    }
                } else if (index + 1 == 3) {
                    (viewHolder.tv_univ_3?.getParent() as ViewGroup).visibility = View.VISIBLE

                    val eventColor =
                        moshiCalendarEvents?.getPrimaryColorFromType(event.eventSubType)

                    if (!eventColor.isNullOrBlank()) {
                        viewHolder.tv_univ_3?.setBackgroundColor(Color.parseColor(eventColor))
                    }

                    if (week - 1 == 0) {
                        if(event.title.length > 4) {
                            viewHolder.tv_univ_3?.text = event.title.substring(0, 4) + "・・・"
                        } else {
                            viewHolder.tv_univ_3?.text = event.title
                        }
                    }
                }
            }
        }

        // Start-day events fill the rows after the spans, at slot = span count + index + 1. With
        // one span, the first start event goes to row 2. Slots past 3 match no branch and are
        // skipped, and nothing is drawn here once spans already fill three rows.
        if (eventDataStartsFilter.isNotEmpty() && eventDataSpansFilter.size < 3) {
            eventDataStartsFilter.forEachIndexed { index, event ->
                when (eventDataSpansFilter.size + index + 1) {
                    1 -> {
                        (viewHolder.tv_univ_1?.getParent() as ViewGroup).visibility = View.VISIBLE

                        val eventColor = moshiCalendarEvents?.getPrimaryColorFromType(event.eventSubType)

                        if (!eventColor.isNullOrBlank()) {
                            viewHolder.tv_univ_1?.setBackgroundColor(Color.parseColor(eventColor))
                        }

                        if(event.title.length > 4) {
                            viewHolder.tv_univ_1?.text = event.title.substring(0, 4) + "・・・"
                        } else {
                            viewHolder.tv_univ_1?.text = event.title
                        }

                        // Non-"210" events and one-day "210" events (start equal to end) use the
                        // corner2 background. A longer "210" event keeps the plain corner, which
                        // the span rows also keep on later days. A null end never equals start.
                        if(event.eventType != "210") {
                            (viewHolder.tv_univ_1?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner2)
                        } else {
                            if(event.start == event.end) {
                                (viewHolder.tv_univ_1?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner2)
                            } else {
                                (viewHolder.tv_univ_1?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner)
                            }
                        }
                    }
                    2 -> {
                        (viewHolder.tv_univ_2?.getParent() as ViewGroup).visibility = View.VISIBLE

                        val eventColor = moshiCalendarEvents?.getPrimaryColorFromType(event.eventSubType)

                        if (!eventColor.isNullOrBlank()) {
                            viewHolder.tv_univ_2?.setBackgroundColor(Color.parseColor(eventColor))
                        }

                        if(event.title.length > 4) {
                            viewHolder.tv_univ_2?.text = event.title.substring(0, 4) + "・・・"
                        } else {
                            viewHolder.tv_univ_2?.text = event.title
                        }

                        if(event.eventType != "210") {
                            (viewHolder.tv_univ_2?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner2)
                        } else {
                            if(event.start == event.end) {
                                (viewHolder.tv_univ_2?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner2)
                            } else {
                                (viewHolder.tv_univ_2?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner)
                            }
                        }
                    }
                    3 -> {
                        (viewHolder.tv_univ_3?.getParent() as ViewGroup).visibility = View.VISIBLE

                        val eventColor = moshiCalendarEvents?.getPrimaryColorFromType(event.eventSubType)

                        if (!eventColor.isNullOrBlank()) {
                            viewHolder.tv_univ_3?.setBackgroundColor(Color.parseColor(eventColor))
                        }

                        if(event.title.length > 4) {
                            viewHolder.tv_univ_3?.text = event.title.substring(0, 4) + "・・・"
                        } else {
                            viewHolder.tv_univ_3?.text = event.title
                        }

                        if(event.eventType != "210") {
                            (viewHolder.tv_univ_3?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner2)
                        } else {
                            if(event.start == event.end) {
                                (viewHolder.tv_univ_3?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner2)
                            } else {
                                (viewHolder.tv_univ_3?.getParent() as ViewGroup).setBackgroundResource(R.drawable.calendar_univ_corner)
                            }
                        }
                    }
                }
            }
        }

        // countList1 counts the events left after the flag step, and countList2 counts the
        // drawable ones. The filter step leaves these two equal.
        val countList1 = eventDataSpans.size + eventDataStarts.size
        val countList2 = eventDataSpansFilter.size + eventDataStartsFilter.size // それぞれ表示対象のを入れる

        // With three or more spans, rows 1 to 3 hold spans and row 4 shows how many more there
        // are. For example, five spans give 他2件.
        if (eventDataSpansFilter.size >= 3) {
            (viewHolder.tv_univ_3?.getParent() as ViewGroup).visibility = View.VISIBLE
            if (countList1 > 3) {
                (viewHolder.tv_univ_4?.getParent() as ViewGroup).visibility = View.VISIBLE
                viewHolder.tv_univ_4?.text = "他" + (countList1 - 3) + "件"
            }
        } else {
            (viewHolder.tv_univ_3?.getParent() as ViewGroup).visibility = View.GONE
            (viewHolder.tv_univ_4?.getParent() as ViewGroup).visibility = View.GONE
            // Otherwise rows 3 and 4 are hidden first, then re-shown by total. Exactly three shows
            // row 3 again. Four or more keep row 3 hidden and put the count beyond the two shown
            // rows in row 4. For example, one span plus four start events (5) gives 他3件.
            when (countList2) {
                3 -> {
                    if (countList1 > 3) {
                        (viewHolder.tv_univ_4?.getParent() as ViewGroup).visibility =
                            View.VISIBLE
                        viewHolder.tv_univ_4?.text = "他" + (countList1 - 2) + "件"
                    } else {
                        (viewHolder.tv_univ_3?.getParent() as ViewGroup).visibility = View.VISIBLE
                    }
                }
                2 -> {
                    if (countList1 > 2) {
                        (viewHolder.tv_univ_4?.getParent() as ViewGroup).visibility =
                            View.VISIBLE
                        viewHolder.tv_univ_4?.text = "他" + (countList1 - 2) + "件"
                    }
                }
                1 -> {
                    if (countList1 > 1) {
                        (viewHolder.tv_univ_4?.getParent() as ViewGroup).visibility =
                            View.VISIBLE
                        viewHolder.tv_univ_4?.text = "他" + (countList1 - 1) + "件"
                    }
                }
                0 -> {
                    if (countList1 > 0) {
                        (viewHolder.tv_univ_4?.getParent() as ViewGroup).visibility =
                            View.VISIBLE
                        viewHolder.tv_univ_4?.text = "他" + (countList1) + "件"
                    }
                }
                else -> {
                    (viewHolder.tv_univ_4?.getParent() as ViewGroup).visibility = View.VISIBLE
                    viewHolder.tv_univ_4?.text = "他" + (countList1 - 2) + "件"
                }
            }
        }

        return convertView
    }

    // カレンダーを一か月進める
    fun nextMonth(): MutableList<Date> {
        // The same dateArray object is refilled rather than replaced, so a reference taken earlier
        // sees the new month, and the returned list is that object.
        mDateManager.nextMonth()
        dateArray.clear()
        dateArray.addAll(mDateManager.getDays())
        notifyDataSetChanged()

        return dateArray
    }

    // カレンダーを一か月戻す
    fun prevMonth(): MutableList<Date> {
        // Mirrors nextMonth in the other direction, refilling the same list and redrawing.
        mDateManager.prevMonth()
        dateArray.clear()
        dateArray.addAll(mDateManager.getDays())
        notifyDataSetChanged()

        return dateArray
    }

    /**
     * cntMonth is passed straight to DateManager.setCurrentMonth. Afterwards the grid, the titles
     * and getCurrentDay all follow the month DateManager now holds.
     */
    fun setCurrentMonth(cntMonth: Int): MutableList<Date> {
        mDateManager.setCurrentMonth(cntMonth)
        dateArray.clear()
        dateArray.addAll(mDateManager.getDays())
        notifyDataSetChanged()

        return dateArray
    }

    /**
     * The flag is read on every getView call, so changing it redraws every cell with the new
     * filtering.
     */
    fun setOpenCampusFlag(flg: Boolean) {
        opencampus_show_flag = flg
        notifyDataSetChanged()
    }

    // 選択日取得
    fun getCurrentDay(cellDay: Int, type: Int = 0): String {
        // type 1 selects the yyyy年M月d日 form; any other value keeps yyyy-MM-dd.
        var sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        if (type == 1) {
            sdf = SimpleDateFormat("yyyy年M月d日", Locale.JAPAN)
        }
        // A negative cellDay yields an empty string. This method reads DateManager's day list
        // directly rather than dateArray.
        return if (cellDay >= 0) {
            if (cellDay < mDateManager.getDays().size) {
                sdf.format(mDateManager.getDays()[cellDay])
            } else {
                // An index past the end falls back to the fourth day from the end. For example,
                // with 35 days any cellDay of 35 or more formats the day at index 31.
                sdf.format(mDateManager.getDays().get(mDateManager.getDays().size - 4))
            }
        } else {
            ""
        }
    }

    // 今日の日付取得
    fun getToday(): String {
        // Delegates to DateManager; getView compares this value with yyyy-MM-dd cell strings.
        return mDateManager.getToday()
    }

    // 先月、今月、来月判断
    fun isCurrentMonth(position: Int): Boolean {
        // position must be a valid dateArray index, or the list access throws.
        return mDateManager.isCurrentMonth(dateArray[position])
    }

    /**
     * 日付に対応した「マーク」対象を検索し当該のindex番号の配列を返却する
     */
    private fun getErrList(targetDate: String): List<Int> {
        // Marks 0, 1 and 2 stand for successionUnivList, duplicateUnivList and firstUnivList. Each
        // is added at most once, in that order, and an empty result means no list has an item for
        // the date.
        val markArray = mutableListOf<Int>()
        if (successionUnivList.any { it.targetDate == targetDate }) {
            markArray.add(0)
        }
        if (duplicateUnivList.any { it.targetDate == targetDate }) {
            markArray.add(1)
        }
        if (firstUnivList.any { it.targetDate == targetDate }) {
            markArray.add(2)
        }
        return markArray
    }

    /**
     * Holds a cell's child views so getView can reach them from the view tag without searching the
     * layout again. tv_univ_1 to 3 are the event rows and tv_univ_4 is the overflow row.
     */
    class CalendarViewHolder {
        var dateText: TextView? = null

        var iv_event_error: ImageView? = null

        var notification: ImageView? = null
        var notificationCount: TextView? = null

        var tv_univ_1: TextView? = null
        var tv_univ_2: TextView? = null
        var tv_univ_3: TextView? = null
        var tv_univ_4: TextView? = null
    }
}
