/*
 * Shows study-time history for a day, a week or a month. Top-level helpers turn yyyy-MM-dd and
 * yyyy-MM strings into neighbouring periods and day lists, and TimerHistoryFragment keeps the
 * chosen tab and period in its fields. Each period change resets paging and filters, updates the
 * calendar labels and calls getStudySummary_2; getStudySummarySuccess draws the subject chart and
 * the total, then calls getStudyHistoryList_2 for the filtered, paged record list. The list result
 * handlers store records in historyItemList and rebuild the RecyclerView sections grouped by date,
 * newest first, while updateNextPage advances pageNo for load-more. Record taps and the add button
 * open TimerRecordActivity.
 */
package jp.co.norvivel.manabi.timer

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import aws.model.ResStudyHistoryList
import aws.model.ResStudySummary
import aws.model.StudyItem
import aws.model.TimerKyoukaItem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.timer.model.HoBarEntity
import jp.co.norvivel.manabi.timer.model.TimerHistoryHorizontalBarView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** 対象となる日付の属する週の日付の配列を返す */
fun getWeekFromToDate(curDate: String): List<String> {
    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date = Date()
    // If curDate does not parse, the error is printed and date keeps the current time, so the week
    // of today is returned instead.
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val calendar = Calendar.getInstance()
    calendar.time = date

    val weekList = ArrayList<String>()
    // w renumbers the weekday so Monday is 1 and Sunday is 7. With a first day of week of 1
    // (Sunday), the offset always lands on Monday: a Wednesday gives w=3 and moves back 2 days,
    // and a Sunday gives w=7 and moves back 6. The list then runs Monday to Sunday, so the start
    // depends on the default locale's firstDayOfWeek.
    var w = calendar.get(Calendar.DAY_OF_WEEK) -1
    if (w == 0) {
        w = 7
    }
    calendar.add(Calendar.DATE, calendar.firstDayOfWeek-w)
    weekList.add(format.format(calendar.time))
    // Six more one-day steps give a 7-entry list, first day to last.
    for(i in 1..6) {
        calendar.add(Calendar.DATE, 1)
        weekList.add(format.format(calendar.time))
    }

    return weekList
}

/** 対象となる日付の曜日を返す */
fun getWeekOfDay(curDate: String): String {
    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date = Date()
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val calendar = Calendar.getInstance()
    calendar.time = date

    var week = ""
    // Calendar numbers Sunday as 1 through Saturday as 7, and each number maps to a one-character
    // Japanese weekday name. If curDate does not parse, the name for the current day is returned.
    when (calendar.get(Calendar.DAY_OF_WEEK)) {
        1 -> week = "日"
        2 -> week = "月"
        3 -> week = "火"
        4 -> week = "水"
        5 -> week = "木"
        6 -> week = "金"
        7 -> week = "土"
    }
    return week
}

// 日単位
/** 対象となる日付の次の日を返す */
fun getNextDay(curDate: String): String {
    // Steps a fixed 24 hours, in milliseconds, from the parsed midnight and formats the result
    // back to yyyy-MM-dd.
    val oneDay: Long = 24 * 60 * 60 * 1000

    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date? = null
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    // date stays null when curDate does not parse, so the !! throws NullPointerException.
    var nextDateTime = date!!.time + oneDay
    var nextDate = Date(nextDateTime)
    return SimpleDateFormat("yyyy-MM-dd").format(nextDate)
}

/** 対象となる日付の前の日を返す */
fun getPrevDay(curDate: String): String {
    val oneDay: Long = 24 * 60 * 60 * 1000

    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date? = null
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    // Like getNextDay, this needs a parsable curDate or the !! throws.
    var prevDateTime = date!!.time - oneDay
    var prevDate = Date(prevDateTime)
    return SimpleDateFormat("yyyy-MM-dd").format(prevDate)
}

// 週単位
/** 対象となる日付の次の週を返す */
fun getNextWeek(curDate: String): List<String> {
    val oneWeek: Long = 24 * 60 * 60 * 1000 * 7

    // First normalizes to the first day of the week that holds curDate, so any day of a week gives
    // the same result. It then moves a fixed seven days of milliseconds and rebuilds the 7-day
    // list around the landing date.
    var curDate = getWeekFromToDate(curDate)[0]

    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date? = null
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    var nextDateTime = date!!.time + oneWeek
    var nextDate = Date(nextDateTime)
    return getWeekFromToDate(SimpleDateFormat("yyyy-MM-dd").format(nextDate))
}

/** 対象となる日付の前の週を返す */
fun getPrevWeek(curDate: String): List<String> {
    val oneWeek: Long = 24 * 60 * 60 * 1000 * 7

    // Same normalization as getNextWeek, then seven days back.
    var curDate = getWeekFromToDate(curDate)[0]

    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date? = null
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    var prevDateTime = date!!.time - oneWeek
    var prevDate = Date(prevDateTime)

    return getWeekFromToDate(SimpleDateFormat("yyyy-MM-dd").format(prevDate))
}

// 月単位
/** 対象となる日付の次の月を返す */
fun getNextMonth(curMonth: String): String {
    val format = SimpleDateFormat("yyyy-MM")
    var date: Date? = null
    try {
        // The yyyy-MM pattern reads only the leading year and month, so the appended -01 is left
        // unread.
        date = format.parse(curMonth+"-01")
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val calendar = Calendar.getInstance()
    calendar.time = date
    // Calendar.add rolls a December month over to January of the next year; the result is
    // formatted back to yyyy-MM.
    calendar.add(Calendar.MONTH, 1)
    return format.format(calendar.time)
}

/** 対象となる日付の前の月を返す */
fun getPrevMonth(curMonth: String): String {
    val format = SimpleDateFormat("yyyy-MM")
    var date: Date? = null
    try {
        date = format.parse(curMonth+"-01")
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val calendar = Calendar.getInstance()
    calendar.time = date
    // A January month rolls back to December of the previous year.
    calendar.add(Calendar.MONTH, -1)
    return format.format(calendar.time)
}

/**　一ヶ月分の日付を返す */
fun getMonthDayList(curDay: String):  List<String> {

    var dayList: ArrayList<String> = ArrayList<String>()
    val format = SimpleDateFormat("yyyy-MM-dd")
    val calendar = Calendar.getInstance()

    var date: Date = Date()
    try {
        // An unparsable curDay leaves date at the current time.
        date = format.parse(curDay)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    calendar.setTime(date)
    val to = calendar.getTime();
    // Collects every day from one month before curDay up to but excluding curDay. Callers pass the
    // first day of the following month, so for a 30-day month the list holds exactly that month's
    // 30 days, first to last.
    calendar.add(Calendar.MONTH, -1)
    while (calendar.time.before(to)) {
        dayList.add(format.format(calendar.time))
        calendar.add(Calendar.DATE, 1)
    }
    return dayList
}

/**
 * Acts as load-more and item-click listener of its own record adapter. It passes itself to
 * TaskGetStudySummary and TaskGetStudyHistoryList, and the public Success and Failed methods below
 * carry the flow on after each request.
 */
class TimerHistoryFragment : Fragment(), BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Shared at activity scope; its current tab is sent to TimerRecordActivity as initialTab.
     */
    val timerBottomBaseViewModel: TimerBottomBaseViewModel by activityViewModels()

    /**
     * Root view, set in onViewCreated. initFilterConfident and initFilterKyouka take their adapter
     * context from it, so it must be set before they run.
     */
    var container: View? = null

    /**
     * Header-view widgets stay null until initHeadView runs, so uses go through ?. or !!.
     */
    private var tv_hours: TextView? = null
    private var tv_minutes: TextView? = null
    private var rl_record_add_group: RelativeLayout? = null
    private var timer_history_chart: TimerHistoryHorizontalBarView? = null
    private var fl_filter_kyouka: FrameLayout? = null
    private var spinner_filter_kyouka: Spinner? = null
    private var iv_filter_kyouka: ImageView? = null
    private var fl_filter_confident: FrameLayout? = null
    private var spinner_filter_confident: Spinner? = null
    private var iv_filter_confident: ImageView? = null
    private var tv_timer_record_no_data: TextView? = null
    private var rv_timer_record_list: RecyclerView? = null
    private var ll_no_data_group: LinearLayout? = null

    /**
     * These two live in the fragment layout itself, not in the list header.
     */
    private var fl_wait: FrameLayout? = null
    private var rl_recycle_group: RelativeLayout? = null

    private var fl_history_list_wait: FrameLayout? = null

    private var tv_timer_filter_cancel: TextView? = null

    var typeFace : Typeface? = null

    var currentTab:Int = 0  // 0：日、1： 週、 2: 月
    /**
     * Selected day as yyyy-MM-dd. It is the day tab's period and the anchor that
     * updateCalendarFromDay derives the week and month from.
     */
    var currentDate: String = ""
    /**
     * Seven yyyy-MM-dd strings from getWeekFromToDate; the first and last entries bound the week's
     * requests.
     */
    var currentWeekList: List<String> = listOf()
    /**
     * Selected month as yyyy-MM.
     */
    var currentMonth: String = ""

    /**
     * Reloaded from appStorage at the start of every summary request.
     */
    var kyoukaList: List<TimerKyoukaItem> = listOf()
    /**
     * Records of the current period and filters. A first-page result replaces them and a load-more
     * result appends to them.
     */
    var historyItemList: MutableList<StudyItem> = mutableListOf()

    var recyclerHeaderApapter: TimerRecycleHeaderListAdapter? = null
    /**
     * Page to request next: initFlag sets it to 1, and updateNextPage adds one after each page
     * that reports hasNext.
     */
    var pageNo = 1
    var studySummary : ResStudySummary? = null
    var studyHistoryList : ResStudyHistoryList? = null
    /**
     * hasNext of the latest list response; onLoadMoreRequested uses it to decide whether another
     * page is fetched.
     */
    var hasNext : Boolean = false

    /**
     * Spinner position into confidentArrays. The last index means no filter, and
     * getFilterConfident_2 turns the position into the request value.
     */
    var filterConfident : Int = 0
    private var confidentArrays: Array<String>? = null

    /**
     * Spinner position into kyoukaArrays. The last index means no filter, and getFilterKyoukaId
     * turns the position into a subject code.
     */
    var filterKyouka : Int = 0
    private var kyoukaArrays: Array<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_timer_history, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container = view

        fl_wait = view.findViewById(R.id.fl_wait)
        rl_recycle_group = view.findViewById(R.id.rl_recycle_group)

        currentTab =  0 //今日のタブ
        requireView().findViewById<TextView>(R.id.tv_tab_day).setSelected(true)

        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, hence +1. %02d padding keeps the fixed substring offsets
        // valid everywhere below: 0-4 year, 5-7 month, 8-10 day.
        currentDate = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH)) // 今日
        currentWeekList = getWeekFromToDate(currentDate) // 週
        // The first seven characters give yyyy-MM.
        currentMonth = currentDate.substring(0, 7) // 月

        // 各パタンのページを初期化
        initFlag()
        // 今のタブを表示、他のを隠す
        updateTab()

        rv_timer_record_list = view.findViewById(R.id.rv_timer_record_list)
        if (rv_timer_record_list != null) {
            rv_timer_record_list!!.layoutManager = LinearLayoutManager(context)
        }

        val data = ArrayList<TimerStudyItemSection>()

        // The adapter starts empty; initTimerRecordHeaderList supplies the sections later through
        // setNewData.
        recyclerHeaderApapter = TimerRecycleHeaderListAdapter(R.layout.timer_record_history_list_item,R.layout.timer_record_history_list_item_header, data,kyoukaList)

        // The header is inflated with the root only for layout params. It becomes the adapter's
        // header item, so chart, totals and filters scroll with the records.
        val headView = LayoutInflater.from(context).inflate(R.layout.timer_history_header, view as ViewGroup, false)
        recyclerHeaderApapter!!.removeAllHeaderView()  //ヘッダーを初期化する
        recyclerHeaderApapter!!.addHeaderView(headView)
        // This must run before initTypeface and initListener. tv_hours, tv_minutes,
        // rl_record_add_group and tv_timer_filter_cancel come from this header, and while they are
        // null the ?. calls there would set nothing.
        initHeadView(headView)

        // フォントを設定
        initTypeface()
        // リスナーを設定
        initListener()

        filterConfident = (confidentArrays?.size ?: 0) - 1
        filterKyouka = (kyoukaArrays?.size ?: 0) - 1

        rv_timer_record_list?.adapter = recyclerHeaderApapter
        // No load-more listener yet; initTimerRecordHeaderList installs this fragment once a
        // non-empty page is shown.
        recyclerHeaderApapter?.setOnLoadMoreListener(null, rv_timer_record_list)
        recyclerHeaderApapter?.disableLoadMoreIfNotFullPage()


        // Starts the first summary-then-list request, for today on the day tab.
        activity?.runOnUiThread { getStudySummary_2() }

    }

    private fun initHeadView(headview: View){
        tv_hours = headview.findViewById(R.id.tv_hours)
        tv_minutes = headview.findViewById(R.id.tv_minutes)
        rl_record_add_group = headview.findViewById(R.id.rl_record_add_group)
        timer_history_chart = headview.findViewById(R.id.timer_history_chart)
        fl_filter_kyouka = headview.findViewById(R.id.fl_filter_kyouka)
        spinner_filter_kyouka = headview.findViewById(R.id.spinner_filter_kyouka)
        iv_filter_kyouka = headview.findViewById(R.id.iv_filter_kyouka)
        fl_filter_confident = headview.findViewById(R.id.fl_filter_confident)
        spinner_filter_confident = headview.findViewById(R.id.spinner_filter_confident)
        iv_filter_confident = headview.findViewById(R.id.iv_filter_confident)
        ll_no_data_group = headview.findViewById(R.id.ll_no_data_group)
        tv_timer_record_no_data = headview.findViewById(R.id.tv_timer_record_no_data)
        tv_timer_filter_cancel = headview.findViewById(R.id.tv_timer_filter_cancel)

        // The last entry of each array is the no-filter choice, so its index is the default and is
        // the value compared against throughout.
        kyoukaArrays = resources.getStringArray(R.array.timer_kyouka_list)
        confidentArrays = resources.getStringArray(R.array.timer_confident_list)

        // 初期表示は各リストの最後の項目（全部）
        filterKyouka = (kyoukaArrays?.size ?: 0) - 1
        filterConfident = (confidentArrays?.size ?: 0) - 1
    }


    private fun initTypeface(){
        // Views missing from the layout are skipped by the ?. calls.
        typeFace = Typeface.createFromAsset(context?.assets, "fonts/Oswald-Medium.ttf")
        requireView().findViewById<TextView>(R.id.tv_timer_day_calendar_year)?.typeface = typeFace
        requireView().findViewById<TextView>(R.id.tv_timer_day_calendar_month)?.typeface = typeFace
        requireView().findViewById<TextView>(R.id.tv_timer_day_calendar_day)?.typeface = typeFace

        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_from_year)?.typeface = typeFace
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_from_month)?.typeface = typeFace
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_from_day)?.typeface = typeFace
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_to_month)?.typeface = typeFace
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_to_day)?.typeface = typeFace

        requireView().findViewById<TextView>(R.id.tv_timer_month_calendar_year)?.typeface = typeFace
        requireView().findViewById<TextView>(R.id.tv_timer_month_calendar_month)?.typeface = typeFace

        tv_hours?.typeface = typeFace
        tv_minutes?.typeface = typeFace
    }

    /**
     * 初期化
     */
    fun initFlag(){
        // Resets paging only; callers reset the filters themselves where needed.
        pageNo = 1
    }

    private fun initChartView(){
        // The total comes first, then the per-subject chart, both read from studySummary.
        initSummaryTotal()
        initChart()
    }

    private fun initChart(){
        // Each filter keeps the kyoukaSummary entries for one subject code. These codes and their
        // order match filter positions 0-5 in getFilterKyoukaId.
        val country = studySummary?.kyoukaSummary?.filter { it.kyouka == "1000" }
        val math = studySummary?.kyoukaSummary?.filter { it.kyouka == "2000" }
        val english = studySummary?.kyoukaSummary?.filter { it.kyouka == "3000" }
        val science = studySummary?.kyoukaSummary?.filter { it.kyouka == "4000" }
        val society = studySummary?.kyoukaSummary?.filter { it.kyouka == "5000" }
        val other = studySummary?.kyoukaSummary?.filter { it.kyouka == "9000" }

        // A missing code or a null summary counts as 0, and only the first entry per code is used.
        val countryCount: Int = if (country.isNullOrEmpty()) 0 else country[0].total
        val mathCount: Int = if (math.isNullOrEmpty()) 0 else math[0].total
        val englishCount: Int = if (english.isNullOrEmpty()) 0 else english[0].total
        val scienceCount: Int = if (science.isNullOrEmpty()) 0 else science[0].total
        val societyCount: Int = if (society.isNullOrEmpty()) 0 else society[0].total
        val otherCount: Int = if (other.isNullOrEmpty()) 0 else other[0].total

        // Six bars in fixed order, each labelled with a one-character subject name.
        val datas = mutableListOf<HoBarEntity>()

        val data1 = HoBarEntity()
        data1.setContent("国")
        data1.setCount(countryCount)
        datas.add(data1)
        val data2 = HoBarEntity()
        data2.setContent("数")
        data2.setCount(mathCount)
        datas.add(data2)
        val data3 = HoBarEntity()
        data3.setContent("英")
        data3.setCount(englishCount)
        datas.add(data3)
        val data4 = HoBarEntity()
        data4.setContent("理")
        data4.setCount(scienceCount)
        datas.add(data4)
        val data5 = HoBarEntity()
        data5.setContent("社")
        data5.setCount(societyCount)
        datas.add(data5)
        val data6 = HoBarEntity()
        data6.setContent("他")
        data6.setCount(otherCount)
        datas.add(data6)
        Thread {
            timer_history_chart?.setHoBarData(datas)
        }.start()

    }

    fun initListener(){
        // カレンダーの前後ボタン
        initCalendarListener()

        // 勉強時間追加画面へ遷移(手動入力)
        rl_record_add_group?.setOnClickListener{
            // Manual entry sends editFlag "0" with NEW_TASK and CLEAR_TOP. onItemClick sends
            // editFlag "1" instead.
            val intent = Intent(this.context, TimerRecordActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("pageFlag", "3")
            intent.putExtra("fragmentFlag", "3")
            intent.putExtra("editFlag", "0")
            // initialTab is sent only when the shared ViewModel holds a tab value.
            timerBottomBaseViewModel.currentTab.value?.let{
                intent.putExtra("initialTab", it)
            }
            startActivity(intent)
        }

        // 日にタブ
        requireView().findViewById<TextView>(R.id.tv_tab_day).setOnClickListener {
            // Tapping the tab already shown does nothing. A new tab resets paging, swaps the
            // calendar strip and reloads summary and list for that tab's period.
            if(currentTab != 0) {
                currentTab = 0

                initFlag()
                // 今のタブを表示、他のを隠す
                updateTab()

                activity?.runOnUiThread {
                    getStudySummary_2()
                }
            }
        }
        // 週にタブ
        requireView().findViewById<TextView>(R.id.tv_tab_week).setOnClickListener {
            // Same flow as the day tab, for the period held in currentWeekList.
            if(currentTab != 1) {
                currentTab = 1

                initFlag()
                // 今のタブを表示、他のを隠す
                updateTab()

                activity?.runOnUiThread {
                    getStudySummary_2()
                }
            }
        }
        // 月にタブ
        requireView().findViewById<TextView>(R.id.tv_tab_month).setOnClickListener {
            // Same flow as the day tab, for the period held in currentMonth.
            if(currentTab != 2) {
                currentTab = 2

                initFlag()
                // 今のタブを表示、他のを隠す
                updateTab()

                activity?.runOnUiThread {
                    getStudySummary_2()
                }
            }
        }

        // 年・月フィルタリング（週別）
        requireView().findViewById<RelativeLayout>(R.id.rl_week_group).setOnClickListener{
            // Any date picked here selects the whole week that contains it.
            showWeekPicker()
        }

        // 年・月フィルタリング（月別）
        requireView().findViewById<RelativeLayout>(R.id.rl_month_group).setOnClickListener{
            showMonthPicker()
        }

        // 年・月・日フィルタリング（日別）
        requireView().findViewById<RelativeLayout>(R.id.rl_day_group).setOnClickListener{
            showDatePicker()
        }

        tv_timer_filter_cancel?.setOnClickListener {
            // There is nothing to clear when both filters already sit on their last, no-filter
            // index.
            if(filterConfident == (confidentArrays?.size ?: 0) - 1 && filterKyouka == (kyoukaArrays?.size ?: 0) - 1)
                return@setOnClickListener
            // フィルタリング　全部にする
            filterConfident = (confidentArrays?.size ?: 0) - 1
            filterKyouka = (kyoukaArrays?.size ?: 0) - 1
            initFlag()
            // リスナーが重複しないため、一時リスナー処分
            spinner_filter_confident?.onItemSelectedListener = null
            spinner_filter_kyouka?.onItemSelectedListener = null

            // Only the list is reloaded, not the summary. The spinner listeners come back when
            // getStudyHistoryListSuccess rebuilds both spinners.
            activity?.runOnUiThread {
                initFlag()
                // list表示用のリスト最新を初期化
                historyItemList.clear()
                // 勉強履歴リストを取得する
                getStudyHistoryList_2()
            }
        }
    }

    /**
     * 表示タブを切り替えさせる
     */
    fun updateTab(){
        // Drops the previous tab's data; the getStudySummary_2 call that follows each updateTab in
        // this class refills it.
        historyItemList = mutableListOf()
        studyHistoryList = null
        studySummary = null

        val layoutCalendarDay = requireView().findViewById<FrameLayout>(R.id.fl_day_calendar_group)
        val layoutCalendarWeek = requireView().findViewById<FrameLayout>(R.id.fl_week_calendar_group)
        val layoutCalendarMonth = requireView().findViewById<FrameLayout>(R.id.fl_month_calendar_group)

        when(currentTab){
            0->{
                requireView().findViewById<TextView>(R.id.tv_tab_day).setSelected(true)
                requireView().findViewById<TextView>(R.id.tv_tab_week).setSelected(false)
                requireView().findViewById<TextView>(R.id.tv_tab_month).setSelected(false)

                layoutCalendarDay.visibility = View.VISIBLE
                layoutCalendarWeek.visibility = View.GONE
                layoutCalendarMonth.visibility = View.GONE

                // The day branch also recomputes currentWeekList and currentMonth from
                // currentDate.
                updateCalendarFromDay()
            }
            1->{
                requireView().findViewById<TextView>(R.id.tv_tab_day).setSelected(false)
                requireView().findViewById<TextView>(R.id.tv_tab_week).setSelected(true)
                requireView().findViewById<TextView>(R.id.tv_tab_month).setSelected(false)

                layoutCalendarDay.visibility = View.GONE
                layoutCalendarWeek.visibility = View.VISIBLE
                layoutCalendarMonth.visibility = View.GONE

                updateCalendarFromWeek()
            }
            2->{
                requireView().findViewById<TextView>(R.id.tv_tab_day).setSelected(false)
                requireView().findViewById<TextView>(R.id.tv_tab_week).setSelected(false)
                requireView().findViewById<TextView>(R.id.tv_tab_month).setSelected(true)

                layoutCalendarDay.visibility = View.GONE
                layoutCalendarWeek.visibility = View.GONE
                layoutCalendarMonth.visibility = View.VISIBLE

                updateCalendarFromMonth()
            }
        }
    }

    // RecycleViewのIListener
    override fun onLoadMoreRequested(){
        Logger.d("onLoadMoreRequested")
        // With more pages, the next page is requested after 1000 ms; pageNo was already advanced
        // by updateNextPage. Otherwise updateNextPage marks load-more as ended.
        if(hasNext) {
            rv_timer_record_list?.postDelayed({
                getStudyHistoryList_2()
            }, 1000)
        }else{
            updateNextPage()
        }
    }

    // 変換に勉強時間の項目の画面遷移
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // A section without an item (t is null) ends the click here.
        val item = (adapter.getItem(position) as TimerStudyItemSection?)?.t ?: return
        // The tapped record goes to the next screen through appContext().timerStudyItem, not as an
        // intent extra.
        appContext().timerStudyItem = item
        val intent = Intent(context, TimerRecordActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("pageFlag", "3")
        intent.putExtra("fragmentFlag", "3")
        intent.putExtra("editFlag", "1")
        timerBottomBaseViewModel.currentTab.value?.let {
            intent.putExtra("initialTab", it)
        }
        startActivity(intent)

    }

    // フィルターのUIを設定
    fun setFilterStyle(){
        // 自信度
        if(filterConfident != (confidentArrays?.size ?: 0) - 1){
            // 未全部の場合
            fl_filter_confident?.setBackgroundResource(R.drawable.timer_filter_selected)
            // getChildAt(0) is the spinner's shown item view. Before the spinner has children it
            // is null, and the colour change is skipped.
            spinner_filter_confident?.getChildAt(0)?.findViewById<TextView>(R.id.title)?.setTextColor(Color.WHITE)
            iv_filter_confident?.setBackgroundResource(R.drawable.ic_filter_arrow_drop_down_normal)
            iv_filter_confident?.setColorFilter(Color.WHITE)
        }else{
            // 全部の場合
            fl_filter_confident?.setBackgroundResource(R.drawable.timer_filter_normal)
            spinner_filter_confident?.getChildAt(0)?.findViewById<TextView>(R.id.title)?.setTextColor(Color.parseColor("#32326a"))
            iv_filter_confident?.setBackgroundResource(R.drawable.ic_filter_arrow_drop_down_selected)
            iv_filter_confident?.setColorFilter(Color.parseColor("#87CEFA"))
        }

        // 教科
        if(filterKyouka != (kyoukaArrays?.size ?: 0) - 1){
            // 未全部の場合
            fl_filter_kyouka?.setBackgroundResource(R.drawable.timer_filter_selected)
            // Same styling as the confidence filter: white on the selected background while a
            // subject is chosen.
            spinner_filter_kyouka?.getChildAt(0)?.findViewById<TextView>(R.id.title)?.setTextColor(Color.WHITE)
            iv_filter_kyouka?.setBackgroundResource(R.drawable.ic_filter_arrow_drop_down_normal)
            iv_filter_kyouka?.setColorFilter(Color.WHITE)
        }else{
            // 全部の場合
            fl_filter_kyouka?.setBackgroundResource(R.drawable.timer_filter_normal)
            spinner_filter_kyouka?.getChildAt(0)?.findViewById<TextView>(R.id.title)?.setTextColor(Color.parseColor("#32326a"))
            iv_filter_kyouka?.setBackgroundResource(R.drawable.ic_filter_arrow_drop_down_selected)
            iv_filter_kyouka?.setColorFilter(Color.parseColor("#87CEFA"))
        }
    }

    /**
     *　日にタブの情報を変換する
     */
    fun updateCalendarFromDay(){
        // currentDate must be padded yyyy-MM-dd for these offsets.
        requireView().findViewById<TextView>(R.id.tv_timer_day_calendar_year).text = currentDate.substring(0, 4)
        requireView().findViewById<TextView>(R.id.tv_timer_day_calendar_month).text = currentDate.substring(5, 7)
        requireView().findViewById<TextView>(R.id.tv_timer_day_calendar_day).text = currentDate.substring(8, 10)

        // Keeps the week and month tabs aligned with the chosen day, so prev/next day and the date
        // picker move them too.
        currentWeekList = getWeekFromToDate(currentDate)
        val from = currentWeekList[0]
        val to = currentWeekList[currentWeekList.size - 1]

        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_from_year).text = from.substring(0, 4)
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_from_month).text = from.substring(5, 7)
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_from_day).text = from.substring(8, 10)
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_to_month).text = to.substring(5, 7)
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_to_day).text = to.substring(8, 10)

        currentMonth = currentDate.substring(0, 7)
        requireView().findViewById<TextView>(R.id.tv_timer_month_calendar_year).text = currentDate.substring(0, 4)
        requireView().findViewById<TextView>(R.id.tv_timer_month_calendar_month).text = currentDate.substring(5, 7)
    }

    /**
     *　週にタブの情報を変換する
     */
    fun updateCalendarFromWeek(){
        // Only the start year is shown; the end shows month and day only, even for a week that
        // ends in the next year.
        val from = currentWeekList[0]
        val to = currentWeekList[currentWeekList.size - 1]

        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_from_year).text = from.substring(0, 4)
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_from_month).text = from.substring(5, 7)
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_from_day).text = from.substring(8, 10)
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_to_month).text = to.substring(5, 7)
        requireView().findViewById<TextView>(R.id.tv_timer_week_calendar_to_day).text = to.substring(8, 10)
    }

    /**
     *　月にタブの情報を変換する
     */
    private fun updateCalendarFromMonth(){
        // currentMonth must hold yyyy-MM; substring(5, 7) is the two-digit month.
        requireView().findViewById<TextView>(R.id.tv_timer_month_calendar_year).text = currentMonth.substring(0, 4)
        requireView().findViewById<TextView>(R.id.tv_timer_month_calendar_month).text = currentMonth.substring(5, 7)
    }

    private fun initCalendarListener(){
        // 日にタブの前日ボタン
        requireView().findViewById<ImageView>(R.id.iv_timer_day_calendar_prev).setOnClickListener{
            // Every period button resets paging and both filters to no-filter before moving the
            // period. runOnUiThread runs the block at once, because click handlers already run on
            // the UI thread.
            initFlag()
            filterConfident = (confidentArrays?.size ?: 0) - 1
            filterKyouka = (kyoukaArrays?.size ?: 0) - 1
            currentDate = getPrevDay(currentDate)
            activity?.runOnUiThread {
                getStudySummary_2()
                updateCalendarFromDay()
            }
        }
        // 日にタブの次日ボタン
        requireView().findViewById<ImageView>(R.id.iv_timer_day_calendar_next).setOnClickListener{
            initFlag()
            filterConfident = (confidentArrays?.size ?: 0) - 1
            filterKyouka = (kyoukaArrays?.size ?: 0) - 1
            currentDate = getNextDay(currentDate)
            activity?.runOnUiThread {
                getStudySummary_2()
                updateCalendarFromDay()
            }
        }

        // 週にタブの前の週ボタン
        requireView().findViewById<ImageView>(R.id.iv_timer_week_calendar_prev).setOnClickListener{
            initFlag()
            filterConfident = (confidentArrays?.size ?: 0) - 1
            filterKyouka = (kyoukaArrays?.size ?: 0) - 1
            // Steps from the week's first day, so the result is the neighbouring week whatever day
            // was shown.
            currentWeekList = getPrevWeek(currentWeekList[0])
            activity?.runOnUiThread {
                getStudySummary_2()
                updateCalendarFromWeek()
            }
        }
        // 週にタブの次の週ボタン
        requireView().findViewById<ImageView>(R.id.iv_timer_week_calendar_next).setOnClickListener{
            initFlag()
            filterConfident = (confidentArrays?.size ?: 0) - 1
            filterKyouka = (kyoukaArrays?.size ?: 0) - 1
            // Same as the previous-week button, one week forward.
            currentWeekList = getNextWeek(currentWeekList[0])
            activity?.runOnUiThread {
                getStudySummary_2()
                updateCalendarFromWeek()
            }
        }

        // 月にタブの先月ボタン
        requireView().findViewById<ImageView>(R.id.iv_timer_month_calendar_prev).setOnClickListener{
            initFlag()
            filterConfident = (confidentArrays?.size ?: 0) - 1
            filterKyouka = (kyoukaArrays?.size ?: 0) - 1
            // getPrevMonth rolls January back to December of the previous year.
            currentMonth = getPrevMonth(currentMonth)
            activity?.runOnUiThread {
                getStudySummary_2()
                updateCalendarFromMonth()
            }
        }
        // 月にタブの来月ボタン
        requireView().findViewById<ImageView>(R.id.iv_timer_month_calendar_next).setOnClickListener{
            initFlag()
            filterConfident = (confidentArrays?.size ?: 0) - 1
            filterKyouka = (kyoukaArrays?.size ?: 0) - 1
            // getNextMonth rolls December over to January of the next year.
            currentMonth = getNextMonth(currentMonth)
            activity?.runOnUiThread {
                getStudySummary_2()
                updateCalendarFromMonth()
            }
        }
    }

    private fun updateStudyItemList(){
        // The day tab lists one date and the week tab its 7 dates. The month tab asks
        // getMonthDayList for every day of currentMonth, using the first of the following month as
        // the exclusive end.
        when(currentTab){
            0->{
                val currentDateList = listOf(currentDate)
                initTimerRecordHeaderList(currentDateList)
            }
            1->{
                initTimerRecordHeaderList(currentWeekList)
            }
            2->{
                val date =  getNextMonth(currentMonth) + "-01"
                val currentMonthList = getMonthDayList(date)
                initTimerRecordHeaderList(currentMonthList)
            }
        }
    }

    // 勉強自信度の設定
    fun initFilterConfident(){
        // Builds a fresh adapter from confidentArrays, so initHeadView must have loaded them. It
        // reselects filterConfident before the listener is attached.
        val adapter = ArrayAdapter(container!!.context, R.layout.timer_history_spinner_item, R.id.title,
            confidentArrays!!
        )
        spinner_filter_confident?.adapter = adapter
        spinner_filter_confident?.setSelection(filterConfident, true)
        spinner_filter_confident?.onItemSelectedListener =
        object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A pick stores the position and reloads page 1 of the list; summary and chart
                // stay unchanged.
                filterConfident = position
                activity?.runOnUiThread {
                    initFlag()
                    getStudyHistoryList_2()
                }
            }
        }
    }

    private fun initFilterKyouka(){
        // Same setup as initFilterConfident, for kyoukaArrays and filterKyouka.
        val adapter = ArrayAdapter(container!!.context, R.layout.timer_history_spinner_item, R.id.title,
            kyoukaArrays!!
        )
        spinner_filter_kyouka?.adapter = adapter
        spinner_filter_kyouka?.setSelection(filterKyouka, true)
        spinner_filter_kyouka?.onItemSelectedListener =
        object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                filterKyouka = position
                activity?.runOnUiThread {
                    initFlag()
                    getStudyHistoryList_2()
                }
            }
        }
    }

    private fun initSummaryTotal(){
        // total is split by 60 into hours and leftover minutes: 135 gives 2 and 15. A null summary
        // shows 0 and 0.
        val hours = (studySummary?.total?:0).div(60)
        val minutes = (studySummary?.total?:0).rem(60)
        tv_hours?.text = hours.toString()
        tv_minutes?.text = minutes.toString()
    }

    /**
     * recycleListの作成
     */
    private fun initTimerRecordHeaderList(dateList: List<String>) {
        val data = ArrayList<TimerStudyItemSection>()

        // Empty result: one placeholder section from a blank StudyItem and the no-data group
        // shown. The filter-cancel link is visible only while a filter is active.
        if (historyItemList.isNullOrEmpty()) {
            val noData = StudyItem()
            data.add(TimerStudyItemSection(noData))
            ll_no_data_group?.visibility = View.VISIBLE
            if(filterConfident == (confidentArrays?.size ?: 0) - 1 && filterKyouka == (kyoukaArrays?.size ?: 0) - 1){
                tv_timer_filter_cancel?.visibility = View.GONE
            }else{
                tv_timer_filter_cancel?.visibility = View.VISIBLE
            }
        } else {
            // The !! needs initHeadView to have run.
            ll_no_data_group!!.visibility = View.GONE

            // yyyy-MM-dd strings sort like dates, so the newest day comes first.
            val sortList = dateList.sortedByDescending { it }

            rl_recycle_group?.visibility = View.VISIBLE

            for (dataDate in sortList.iterator()) {

                // Items whose targetDate is not in dateList never appear.
                val dataList = historyItemList.filter { it.targetDate == dataDate }

                if (dataList.isNotEmpty()) {
                    // Date headers appear only on the week and month tabs, since the day tab has a
                    // single date.
                    if(currentTab == 1 || currentTab == 2) {
                        // ヘッダー
                        data.add(TimerStudyItemSection(true, dataDate))
                    }

                    for (item in dataList){
                        data.add(TimerStudyItemSection(item))
                    }
                }
            }

            // setNewData replaces every section, including earlier pages, with this rebuild of
            // historyItemList.
            recyclerHeaderApapter!!.setNewData(data)
            recyclerHeaderApapter!!.onItemClickListener = this
            // Load-more is switched on only here, and disableLoadMoreIfNotFullPage lets the
            // adapter turn it off when the rows do not fill the list.
            recyclerHeaderApapter!!.setOnLoadMoreListener(this, rv_timer_record_list)
            recyclerHeaderApapter!!.disableLoadMoreIfNotFullPage()
            // updateNextPage then advances pageNo or ends load-more, based on the latest response.
            updateNextPage()
        }
    }

    private fun netError(){
        // Both progress overlays are hidden before the dialog.
        fl_wait?.visibility = View.GONE
        fl_history_list_wait?.visibility = View.GONE

        // The dialog cannot be cancelled, and its OK finishes the hosting activity. With no
        // context attached, nothing is shown.
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("通信エラー")
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton("OK") { dialog, which ->
                    activity?.finish()
                }
                .create()
        }
            ?.show()
    }


    /**
     *　勉強履歴の総復習サマリと教科別のサマリを取得する
     */
    fun getStudySummary_2(){
        fl_wait?.visibility = View.VISIBLE

        // 保存済みの教科リストを取得する
        kyoukaList = appStorage().getKyoukaList()

        // 変数初期化
        historyItemList.clear()
        historyItemList.removeAll(historyItemList)

        // 現在タブの開始と終了日を選択する
        var startDate = ""
        var endDate = ""
        // Same period bounds as getStudyHistoryList_2. Day sends currentDate twice, week the first
        // and last of currentWeekList, and month the first and last day of currentMonth.
        when(currentTab){
            0 -> {
                startDate = currentDate
                endDate = currentDate
            }
            1 -> {
                startDate = currentWeekList[0]
                endDate = currentWeekList[currentWeekList.size - 1]
            }
            2 -> {
                val date =  getNextMonth(currentMonth) + "-01"
                val currentMonthList = getMonthDayList(date)
                startDate = currentMonthList[0]
                endDate = currentMonthList[currentMonthList.size - 1]
            }
        }

        // The task receives this fragment and the period bounds as yyyy-MM-dd strings.
        TaskGetStudySummary(this, startDate, endDate).execute()
    }

    fun getStudySummarySuccess(result: ResStudySummary) {
        // The chart is drawn from this summary before the list request starts for the same period.
        studySummary = result
        // チャートの初期化
        initChartView()
        // 次、勉強履歴照会
        getStudyHistoryList_2()
    }

    fun getStudySummaryFailed() {
        // The error dialog finishes the activity on OK.
        netError()
    }

    /**
     *　勉強履歴の記録詳細情報を取得する
     */
    fun getStudyHistoryList_2(){
        // Filter positions become request values: "all" for the no-filter index, else the subject
        // code or confidence digit.
        var confidentId = getFilterConfident_2()
        var kyoukaId = getFilterKyoukaId()

        fl_wait?.visibility = View.VISIBLE

        // 現在タブの開始と終了日を選択する
        var startDate = ""
        var endDate = ""
        when(currentTab){
            0 -> {
                startDate = currentDate
                endDate = currentDate
            }
            1 -> {
                startDate = currentWeekList[0]
                endDate = currentWeekList[currentWeekList.size - 1]
            }
            2 -> {
                val date =  getNextMonth(currentMonth) + "-01"
                val currentMonthList = getMonthDayList(date)
                startDate = currentMonthList[0]
                endDate = currentMonthList[currentMonthList.size - 1]
            }
        }

        // pageNo is 1 after any reset and is higher only after updateNextPage saw hasNext.
        TaskGetStudyHistoryList(this, kyoukaId,pageNo,
            confidentId, startDate, endDate
        ).execute()
    }

    fun getStudyHistoryListSuccess(result: ResStudyHistoryList) {
        fl_wait?.visibility = View.GONE
        studyHistoryList = result
        // The result replaces historyItemList below, unlike getStudyHistoryListMoreSuccess, which
        // appends.
        hasNext = result.hasNext

        // フィルター項目を設定
        initFilterKyouka()
        // Both spinners are rebuilt with the current positions on each such result, restoring the
        // listeners that the cancel link removed.
        initFilterConfident()

        // Clears the adapter before the sections are rebuilt.
        recyclerHeaderApapter!!.setNewData(null)
        if(studyHistoryList == null){
            recyclerHeaderApapter!!.loadMoreFail()
            return
        }

        historyItemList.clear()
        historyItemList.addAll(result.result)

        // 一覧更新
        updateStudyItemList()

        // フィルタ表示の更新
        setFilterStyle()

        fl_history_list_wait?.visibility = View.GONE
        rl_recycle_group?.visibility = View.VISIBLE

    }

    fun getStudyHistoryListFailed() {
        // Marks load-more as failed; the error dialog then ends the activity on OK.
        recyclerHeaderApapter!!.loadMoreFail()
        netError()
    }

    fun getStudyHistoryListMoreSuccess(result: ResStudyHistoryList) {
        studyHistoryList = result
        hasNext = result.hasNext
        val list = result.result
        // Appends the next page, so the rebuild in updateStudyItemList shows all pages loaded so
        // far.
        historyItemList.addAll(list)

        // 一覧更新
        updateStudyItemList()

        // フィルタ表示の更新
        setFilterStyle()

        fl_wait?.visibility = View.GONE
        fl_history_list_wait?.visibility = View.GONE
    }

    fun getStudyHistoryListMoreFailed() {
        // Same handling as getStudyHistoryListFailed.
        recyclerHeaderApapter!!.loadMoreFail()
        netError()
    }

    private fun updateNextPage(){
        // Only a hasNext of true advances pageNo. A null list or false ends load-more, so the
        // footer stops requesting.
        if(studyHistoryList?.hasNext!=null && studyHistoryList?.hasNext == true){
            pageNo++
            if (recyclerHeaderApapter!!.isLoading) {
                recyclerHeaderApapter!!.loadMoreComplete()
            }
        }else{
            recyclerHeaderApapter!!.loadMoreEnd()
        }
    }
    

    /*日の場合*/
    private fun showDatePicker(){
        // The picker opens on today, not on currentDate.
        val calendar = Calendar.getInstance()
        val listener =
        object: DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                initFlag()
                filterConfident = (confidentArrays?.size ?: 0) - 1
                filterKyouka = (kyoukaArrays?.size ?: 0) - 1
                // DatePicker months are 0-based, hence +1; the padding keeps the substring offsets
                // valid.
                currentDate =  String.format("%d-%02d-%02d", year, month+1, day)
                activity?.runOnUiThread {
                    getStudySummary_2()
                    requireView().findViewById<TextView>(R.id.tv_timer_day_calendar_year).text = currentDate.substring(0, 4)
                    requireView().findViewById<TextView>(R.id.tv_timer_day_calendar_month).text = currentDate.substring(5, 7)
                    requireView().findViewById<TextView>(R.id.tv_timer_day_calendar_day).text = currentDate.substring(8, 10)
                    updateCalendarFromDay()
                }
            }
        }
        DatePickerDialog(this.context!!, listener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /*週にの場合*/
    fun showWeekPicker(){
        val calendar = Calendar.getInstance()
        val listener =
        object: DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                initFlag()
                filterConfident = (confidentArrays?.size ?: 0) - 1
                filterKyouka = (kyoukaArrays?.size ?: 0) - 1
                // Any chosen date selects the whole week that contains it.
                val date =  String.format("%d-%02d-%02d", year, month+1, day)
                currentWeekList = getWeekFromToDate(date)
                activity?.runOnUiThread {
                    getStudySummary_2()
                    updateCalendarFromWeek()
                }
            }
        }
        DatePickerDialog(this.context!!, listener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /*月の場合*/
    fun showMonthPicker(){
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)

        val builder = android.app.AlertDialog.Builder(this.getContext())
        builder.setTitle("勉強履歴年月選択")

        val inflater = LayoutInflater.from(this.getContext())
        val dialog = inflater.inflate(R.layout.activity_timer_yearmonth_pickup_dialog, null)

        val yearPicker = dialog.findViewById<NumberPicker>(R.id.timer_year_picker)
        // Years span the current year and the ten before it.
        yearPicker.minValue = year-10
        yearPicker.maxValue = year
        yearPicker.value = year

        val monthPicker = dialog.findViewById<NumberPicker>(R.id.timer_month_picker)
        monthPicker .minValue = 1
        monthPicker .maxValue = 12
        // Calendar.MONTHは0始まり
        monthPicker .value = month+1

        builder.setView(dialog)
        builder.setPositiveButton("OK"){ dialog, which ->
            initFlag()
            filterConfident = (confidentArrays?.size ?: 0) - 1
            filterKyouka = (kyoukaArrays?.size ?: 0) - 1
            // These labels get the picker values unpadded, so month 3 shows as "3", while
            // currentMonth below gets "03".
            requireView().findViewById<TextView>(R.id.tv_timer_month_calendar_year).text  = yearPicker.value.toString()
            requireView().findViewById<TextView>(R.id.tv_timer_month_calendar_month).text = monthPicker.value.toString()
            // Months below 10 get a leading zero, so currentMonth stays yyyy-MM.
            val monthString = if(monthPicker.value<10) "0" + monthPicker.value.toString() else monthPicker.value.toString()
            currentMonth = yearPicker.value.toString() + "-" + monthString
            activity?.runOnUiThread {
                getStudySummary_2()
                dialog.dismiss()
            }
        }
            .setNegativeButton("キャンセル"){ dialog, which ->
                dialog.dismiss()
            }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    fun getFilterKyoukaId():String{
        // Positions 0-5 map to the subject codes charted in initChart. Any other position,
        // including -1 from an empty array, means all.
        return when(filterKyouka){
            0 -> "1000"
            1 -> "2000"
            2 -> "3000"
            3 -> "4000"
            4 -> "5000"
            5 -> "9000"
            else -> "all"
        }
    }

    private fun getFilterConfident_2():String{
        // Positions 0-3 are sent as their own digits; anything else means all.
        return when(filterConfident){
            0 -> "0"
            1 -> "1"
            2 -> "2"
            3 -> "3"
            else -> "all"
        }
    }
}
