/*
 * Shows a month calendar of entrance-exam dates, open campus events and mock exams, with a bottom
 * sheet that lists each day's events and their actions. Data arrives through a chain of callbacks
 * started in onResume: holidays first, then calendar events, then open campus reservation history,
 * then university details when codes were collected. Each step calls the next, and every path that
 * does not fail ends in initCalendar, which builds CalendarAdapter and wires the grid. Fields such
 * as calendarResponse, shibokouDataFilterList, selectedPos, bottomCurrentDate and list_univ carry
 * state between the grid, the bottom sheet and univListAdapter. The top-level helpers turn history
 * items into Event objects and do date work on yyyy-MM-dd strings, which compare in date order as
 * plain text.
 */
package jp.co.norvivel.manabi.calendar

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.orhanobut.logger.Logger

import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.model.CalendarEventInfo
import jp.co.norvivel.manabi.calendar.model.CalendarPushInfo
import jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo
import jp.co.norvivel.manabi.calendar.model.Event
import jp.co.norvivel.manabi.calendar.model.EventNmInfo
import jp.co.norvivel.manabi.calendar.model.EventOcEntryHistListItem
import jp.co.norvivel.manabi.calendar.model.EventOcEntryHistListItemCount
import jp.co.norvivel.manabi.calendar.model.EventReserveHistMngQueryParams
import jp.co.norvivel.manabi.calendar.model.Holiday
import jp.co.norvivel.manabi.calendar.model.MoshiCalendarEvents
import jp.co.norvivel.manabi.calendar.model.UnivInfoItem
import jp.co.norvivel.manabi.daigaku.DaigakuRequestShiryou
import jp.co.norvivel.manabi.daigaku.DaigakuSendShiryou
import jp.co.norvivel.manabi.daigaku.model.Shiryos
import jp.co.norvivel.manabi.home.FailedReason
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.home.LoginActivity
import jp.co.norvivel.manabi.home.RefreshLoginActivity
import jp.co.norvivel.manabi.home.RequestLogin
import jp.co.norvivel.manabi.home.SASSI
import jp.co.norvivel.manabi.home.SettingActivity
import jp.co.norvivel.manabi.home.logout
import jp.co.norvivel.manabi.profile.ProfileTopActivity
import jp.co.norvivel.manabi.profile.formatDisplayTime

/**
 * 大学コードが専門学校のものか判定する。
 */
fun isUnivCdSenmon(univCd: String): Boolean {
    // A blank code returns false before substring runs, since substring would throw on an empty
    // string. Otherwise only the first character is checked against 7, 8, 9 and S, so "S0123" or
    // "7abc" gives true and "1234" gives false.
    if (univCd.isBlank()) return false
    val arrCd = arrayOf("7", "8", "9", "S")
    return arrCd.contains(univCd.substring(0, 1))
}

/**
 * オープンキャンパスイベントをカレンダーのイベントに変換する.
 */
fun openCampusEventToCalendarEvent(openCampusEvent: EventOcEntryHistListItem): Event {
    // Turns one reservation-history item into an Event with isOpencampusEventFlg set.
    // setUnivItemText uses that flag to tell these converted events apart from events that come
    // straight from the calendar API.
    val calendarEvent = Event() // カレンダーのイベント情報に編集

    calendarEvent.univCd = openCampusEvent.univCd
    calendarEvent.title = openCampusEvent.univName
    calendarEvent.isOpencampusEventFlg = true // オープンキャンパスイベントフラグを立てる

    // 開催期間の整形
    if (openCampusEvent.openStartDate.isNotBlank()) {
        // A blank start or end skips the conversion, so the Event keeps its own default value.
        // Otherwise yyyyMMdd becomes yyyy-MM-dd, the form that every other date comparison in this
        // file expects.
        calendarEvent.start = formatOpencampusDate(openCampusEvent.openStartDate)
    }
    if (openCampusEvent.openEndDate.isNotBlank()) {
        calendarEvent.end = formatOpencampusDate(openCampusEvent.openEndDate)
    }

    calendarEvent.openTimeStart = openCampusEvent.openTimeStart
    calendarEvent.openTimeEnd = openCampusEvent.openTimeEnd
    calendarEvent.joinFlg = openCampusEvent.joinFlg
    calendarEvent.shiryoUmu = false
    calendarEvent.description = "オープンキャンパス"
    // This fixed sub type is later passed to MoshiCalendarEvents.getEventNameFromType to build the
    // row's description text.
    calendarEvent.eventSubType = "open_campus:scheduled"

    // イベントタイプ
    if (openCampusEvent.webScheduleFlg == "1") {
        // A webScheduleFlg of "1" makes a WEB event ("210"). initCalendar gives such an event a
        // fiscal-year end when its end is blank, and getUnivRespList then shows it on every day of
        // that period. Any other flag value makes a site event ("200").
        calendarEvent.eventType = "210"
    } else {
        calendarEvent.eventType = "200"
    }

    // Only url and detail are carried over. For converted events, setUnivItemText shows the detail
    // as plain text after the time range rather than as HTML.
    val info = EventNmInfo()
    info.url = openCampusEvent.eventURL
    info.detail = openCampusEvent.detail
    calendarEvent.eventNmInfo = info

    return calendarEvent
}

/**
 * 同じ大学のデータが存在するか判断する
 * 同一のものがある場合完全削除、カレンダーには出さない。
 * 日付も完全一致。webスケジュールも一致するものを完全削除。
 */
fun removeSameOpenCampusEvent(openCampusEventList: List<EventOcEntryHistListItem>): List<EventOcEntryHistListItem> {

    // Builds groups of equal back-to-back items and returns only the items whose group count is
    // exactly one, so every copy of a repeated item is dropped. For example, the input A, A, B
    // gives the groups A×2 and B×1, and the result is just B.
    val deleteOpenCampusEventList = listOf<EventOcEntryHistListItem>().toMutableList()
    // An empty list returns an empty list; a single item comes back as it is.
    if (openCampusEventList.isNotEmpty()) {

        val eventListWithCount = listOf<EventOcEntryHistListItemCount>().toMutableList()

        for (eventCalendar in openCampusEventList) {
            // 重複チェック
            val eventPre = eventListWithCount.lastOrNull()
            // Two items are equal when univCd, univName, start date, end date and webScheduleFlg
            // all match. Each item is compared only with the last group, so equal items that are
            // not next to each other (A, B, A) form separate groups and all three survive.
            if (eventPre?.eventOcEntryHistListItem?.univCd == eventCalendar.univCd &&
                eventPre?.eventOcEntryHistListItem?.univName == eventCalendar.univName &&
                eventPre?.eventOcEntryHistListItem?.openStartDate == eventCalendar.openStartDate &&
                eventPre?.eventOcEntryHistListItem?.openEndDate == eventCalendar.openEndDate &&
                eventPre?.eventOcEntryHistListItem?.webScheduleFlg == eventCalendar.webScheduleFlg
            ) {
                // カウントアップ
                eventPre.count = eventPre.count + 1
                continue
            }

            val tempEvent = EventOcEntryHistListItemCount()
            tempEvent.eventOcEntryHistListItem = eventCalendar
            tempEvent.count = 1
            // A new group starts with count 1 and holds the first item of its run; the later equal
            // items only raise the count.
            eventListWithCount.add(tempEvent)
        }

        // カウント数が2以上のものを除外する
        val deleteList = listOf<EventOcEntryHistListItemCount>().toMutableList()

        eventListWithCount.filter { it.count == 1 }.forEach {
            deleteList.add(it)
        }

        for (event in deleteList) {
            // The !! holds because every group gets its item when it is created in the loop above.
            deleteOpenCampusEventList.add(event.eventOcEntryHistListItem!!)
        }
    }
    return deleteOpenCampusEventList
}

/**
 * 開始日から年度末の日付を判別して返す
 */
fun getEndDate(strStart: String): String {
    // Expects a yyyy-MM-dd string; shorter input makes substring throw. The month is compared as
    // two-digit text, so months 04 to 12 roll to March 31 of the next year and months 01 to 03
    // keep the same year. For example, Y-05-10 gives (Y+1)-03-31 and Y-02-01 gives Y-03-31.
    var intYear = strStart.substring(0, 4)
    // もし４月以降であれば、自動的に来年度のにする
    val strMonth = strStart.substring(5, 7)
    if (strMonth >= "04") {
        intYear =
            (intYear.toInt() + 1).toString()
    }
    return "$intYear-03-31"
}

/**
 * Web上でオープンキャンパスイベントで表示させる日付を調整する
 *
 * @param strDate 取得したyyyyMMddの日付
 * @return 置換されたStringの日付 yyyy-MM-dd
 */
fun formatOpencampusDate(strDate: String): String {
    // Blank input returns an empty string. Otherwise the yyyyMMdd text is parsed and written again
    // as yyyy-MM-dd. SimpleDateFormat.parse throws a ParseException when the text cannot be parsed
    // at all.
    if (strDate.isBlank()) return ""
    val simpleDate = SimpleDateFormat("yyyyMMdd").parse(strDate)
    return SimpleDateFormat("yyyy-MM-dd").format(simpleDate)
}

/**
 * 指定日の前日を返す（type が 1 の場合は yyyy年M月d日 形式）
 */
fun Date.getSpecifiedDayBefore(specifiedDay: String, type: Int = 0): String {
    // The input must be yyyy-MM-dd. The Calendar is lenient, so setting DATE to day - 1 on the 1st
    // rolls back to the last day of the previous month. A type of 1 gives yyyy年M月d日 output; any
    // other value keeps yyyy-MM-dd.
    var simpleFormat = SimpleDateFormat("yyyy-MM-dd")
    if (type == 1) {
        simpleFormat = SimpleDateFormat("yyyy年M月d日")
    }
    val c = Calendar.getInstance()
    val date = SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay)
    c.time = date
    val day = c.get(Calendar.DATE)
    c.set(Calendar.DATE, day - 1)
    return simpleFormat.format(c.time)
}

/**
 * 指定日の翌日を返す（type が 1 の場合は yyyy年M月d日 形式）
 */
fun Date.getSpecifiedDayAfter(specifiedDay: String, type: Int = 0): String {
    // Mirrors getSpecifiedDayBefore: setting DATE to day + 1 on the last day of a month rolls over
    // to the 1st of the next month, and type 1 again picks the yyyy年M月d日 output.
    var simpleFormat = SimpleDateFormat("yyyy-MM-dd")
    if (type == 1) {
        simpleFormat = SimpleDateFormat("yyyy年M月d日")
    }
    val c = Calendar.getInstance()
    val date = SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay)
    c.time = date
    val day = c.get(Calendar.DATE)
    c.set(Calendar.DATE, day + 1)
    return simpleFormat.format(c.time)
}

/**
 * 指定書式に調整
 */
fun Date.getDisplayDate(dateStr: String): String {
    // Blank input gives an empty string. Otherwise yyyy-MM-dd is written as yyyy年M月d日 without zero
    // padding, so month 03 and day 05 show as 3月5日.
    if (dateStr.isBlank()) return ""

    val c = Calendar.getInstance()
    val date = SimpleDateFormat("yyyy-MM-dd").parse(dateStr)
    c.time = date

    val simpleFormat = SimpleDateFormat("yyyy年M月d日")
    return simpleFormat.format(c.time)
}

/**
 * All screen state lives in fields so that the asynchronous callbacks, the grid listeners and the
 * bottom sheet see the same data. Everything shown on the grid comes from shibokouDataFilterList
 * as rebuilt by initCalendar.
 */
class CalendarActivity : ManabiBaseActivity() {
    /**
     * Grid index of the selected cell, or -1 when nothing is selected. Month navigation resets it
     * to -1, and setGridItem sets it again when a spill-over day is tapped.
     */
    private var selectedPos = -1
    private var mCalendarAdapter: CalendarAdapter? = null
    /**
     * Month offset passed to CalendarAdapter.setCurrentMonth. The prev and next buttons move it by
     * one, so an adapter rebuilt after a reload opens on the same month.
     */
    private var currentMonth = 0
    /**
     * The yyyy-MM-dd day currently shown in the bottom sheet. The sheet's arrow buttons search for
     * the previous or next event day starting from it.
     */
    private var bottomCurrentDate: String = ""

    private var bottomSheetDialog: BottomSheetDialog? = null
    private var holidayList: List<Holiday>? = null
    /**
     * Null until the calendar API has succeeded once. onResume uses the null to choose between the
     * full load chain and a reload of the reservation history only.
     */
    private var calendarResponse: CalendarEventInfo? = null
    /**
     * Reservation history after duplicate removal. Items matched to a calendar event get
     * isCalendarEvent set, so initCalendar does not add them a second time.
     */
    private var openCampusHistoryList: List<EventOcEntryHistListItem> = emptyList()

    /**
     * Set when the calendar call or the history call fails, and read at the end of initCalendar.
     * If both are true the system error dialog appears; if only one is true, a banner appears.
     */
    private var calendarApiErrFlg: Boolean = false
    private var opencampusApiErrFlg: Boolean = false
    /**
     * Mirror of the show-flag checkbox, passed into CalendarAdapter. It is toggled by the
     * show-flag row's click handler.
     */
    private var opencampus_show_flag = false

    // 選択中の志望校状況絞り込みリストキー
    private var selectedFilterKey = -1
    /**
     * The events the grid and the bottom sheet work from. initCalendar replaces it and hands the
     * new list to a new CalendarAdapter.
     */
    private var shibokouDataFilterList: MutableList<Event> = ArrayList()

    //変数定義
    private var list_univ: MutableList<Event>? = null
    /**
     * Events converted from history items. The history callback clears it and initCalendar appends
     * to it, so each initCalendar run must follow a clear or the items would be doubled.
     */
    private var openCaumpusShowList: MutableList<Event> = ArrayList()
    /**
     * University codes sent to the university info request. Codes are only ever added to it, so
     * codes from earlier loads stay in later requests.
     */
    private val univCdList: MutableList<String> = ArrayList()
    /**
     * University details that initCalendar matches to events by univCode. It keeps the last
     * successful result.
     */
    private var univInfoList: List<UnivInfoItem> = emptyList()

    private val shibokouFilterList = listOf(
        "全て", "第4志望校まで", "第8志望校まで", "第12志望校まで"
    )
    /**
     * Runs in parallel with shibokouFilterList and gives the count sent to the calendar API for
     * each label; 0 means all schools.
     */
    private val shibokouFilterCountList = listOf(0, 4, 8, 12)
    /**
     * Indexed by the codes getErrList returns: 0 is consecutive exam days, 1 is overlapping dates,
     * and 2 is the first choice falling on the first exam day.
     */
    private var eventErrorList = listOf(
        "３日以上入試日が連続しています。",
        "入試日程が重複しています。",
        "第一志望校の個別入試日が全志望校の個別入試の初日になっています。"
    )

    /**
     * Index 0 is the banner text when the calendar call failed and index 1 when the history call
     * failed. When both calls fail, the dialog is shown instead of a banner.
     */
    private val calendarApiErrorTextList = listOf(
        "カレンダー情報が取得できませんでした。志望校の入試日程やオープンキャンパス日程、模試に関する日程は表示されません。",
        "予約済みオープンキャンパス情報が取得できませんでした。予約済みのオープンキャンパスがあっても表示されません。"
    )

    /**
     * Badge texts chosen by joinFlg: index 0 is used when joinFlg is "1" and index 1 when it is
     * "0".
     */
    private val openCampusRequireStatusText = listOf("申し込み済", "参加しない")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        // The progress overlay stays visible until initCalendar or an error path hides it.
        findViewById<FrameLayout>(R.id.calendar_progress_bar).visibility = android.view.View.VISIBLE
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { onClickClose() }
        // Loading itself starts in onResume; here stored pushes are only tidied and the filter
        // spinner is wired. When the user is not logged in, the home screen is started in a new,
        // cleared task, and this activity is not finished here.
        if (Common.isLogin()) {
            // プッシュデータの整理
            pushDataBatch()

            // 志望校絞り込みフィルターリスト初期化
            initShibokouFilterSpinner()
        } else {
            var intent = Intent(this, HomeBottomBaseActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // カレンダー情報がまだ取得されていない場合
        if (calendarResponse == null) {
            downloadHolidays()
        } else {
            loadOpenCaumpusHistoryInfo()
        }

        // ローカルプッシュを催促アラートで起動
        val isFromCalendarLocalPush = intent.getStringExtra("isFromCalendarLocalPush")
        // CalendarAlarmReceiver sets this extra to the string "1" on the intent its notification
        // opens.
        if (isFromCalendarLocalPush != null && isFromCalendarLocalPush == "1") {
            GA.event("tap_localpush_notification", mapOf("is_from_push" to "calendar"))
        }

        // Redraws the grid cells from the adapter's current state when the screen returns.
        mCalendarAdapter?.notifyDataSetChanged()

        // bottomsheet引数がnullじゃない場合
        bottomSheetDialog?.also {
            val pushList = appStorage().getCalendarPush()
            val list = ArrayList<CalendarPushPageInfo>()
            val currentDay = mCalendarAdapter?.getCurrentDay(selectedPos)
            pushList.forEach {
                if (it.pushDateStr == currentDay) {
                    list.add(it)
                }
            }
        }
    }

    //カレンダーからもう一度戻るボタン
    private fun onClickClose(): Boolean {
        // WebViewから遷移したかをチェック
        val extras = intent.extras
        // Calling toString on a missing extra yields the text "null", so only an explicit
        // "webview" value takes the first branch.
        val fromFlag = extras?.get("fromFlag").toString()
        if (fromFlag == "webview") {
            // Coming from a WebView, back navigation returns there and finish closes this screen.
            onBackPressedDispatcher.onBackPressed()
            finish()
        } else {
            // カレンダがHOME画面から来た時
            if (isFromMain("jp.co.norvivel.manabi.home.HomeBottomBaseActivity")) {
                onBackPressedDispatcher.onBackPressed()
                finish()
            } else {
                //カレンダー未起動の場合
                val intent = Intent(this, HomeBottomBaseActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        return true
    }

    // カレンダーアダプター初期化
    private fun initCalendar() {
        // Merges the calendar API events with converted history items, fills in missing WEB end
        // dates and school details, then builds a new CalendarAdapter and sets every grid and
        // button listener again. It runs at the end of each load chain, so the listeners are
        // replaced rather than added.
        val calendarList = ArrayList<Event>()
        // 入試日程・オープンキャンパスイベントリストを設定
        calendarResponse?.calendar?.events?.also { calendarList.addAll(it) }

        // WEBオープンキャンパス・模試リスト
        val openCampusHistList = ArrayList<EventOcEntryHistListItem>()
        for (item in openCampusHistoryList) {
            // Skips items the history callback already matched to a calendar event, and items
            // without a start date, which could not be placed on any day.
            if (!item.isCalendarEvent && !(item.openStartDate).isNullOrBlank()) {
                openCampusHistList.add(item)
            }
        }

        // Converted events go into openCaumpusShowList, which the history callback clears before
        // this method runs.
        if (openCampusHistList.isNotEmpty()) {
            for (openCamp in openCampusHistList) {
                val openCampusToEvent = openCampusEventToCalendarEvent(openCamp)
                openCaumpusShowList.add(openCampusToEvent)
            }
        }

        // 入試日程とオープンキャンパスをまとめてカレンダーの表示対象にする
        calendarList.addAll(openCaumpusShowList)

        if (calendarList.isNotEmpty()) {
            calendarList.forEach {
                // WEB実施イベントで終了日が空の場合、終了日を設定
                if (it.eventType == "210" && it.start.isNotBlank() && it.end.isBlank()) {
                    it.end = getEndDate(it.start)
                }

                // 大学の情報を獲得してイベントに格納
                if (!it.univCd.isBlank() && (it.isOpencampusEventFlg || isUnivCdSenmon(it.univCd))) {
                    univInfoList.forEach { univ ->
                        if (it.univCd == univ.univCode) {
                            it.senmonInfo = univ
                        }
                    }
                }
            }
        }

        // A fresh list is made on each run; the previous adapter keeps the list it was given.
        shibokouDataFilterList = ArrayList()
        if (calendarList.isNotEmpty()) {
            shibokouDataFilterList.addAll(calendarList.toList())
        }

        // The three lists drive the per-day error marks. A failed or missing response turns each
        // of them into an empty list.
        mCalendarAdapter = CalendarAdapter(
            this,
            shibokouDataFilterList,
            holidayList ?: emptyList(),
            calendarResponse?.calendar?.successionUnivList?.toList() ?: emptyList(),
            calendarResponse?.calendar?.duplicateUnivList?.toList() ?: emptyList(),
            calendarResponse?.calendar?.firstUnivList?.toList() ?: emptyList(),
            opencampus_show_flag
        )

        findViewById<GridView>(R.id.calendarView)?.adapter = mCalendarAdapter
        // Restores the month the user was viewing before the rebuild.
        mCalendarAdapter?.setCurrentMonth(currentMonth)
        // The titles are read after setCurrentMonth so they name the restored month.
        findViewById<TextView>(R.id.titleMonth)?.apply { text = mCalendarAdapter?.titleMonth }
        findViewById<TextView>(R.id.titleYear)?.apply { text = mCalendarAdapter?.titleYear }

        // Colors the cells already laid out: white for days of the shown month and light gray for
        // spill-over days. getChildAt returns null for cells not yet created, and the ?. call then
        // skips them.
        for (i in 0 until mCalendarAdapter!!.dateArray.size) {
            if (mCalendarAdapter!!.isCurrentMonth(i)) {
                findViewById<GridView>(R.id.calendarView)?.getChildAt(i)
                    ?.setBackgroundColor(Color.WHITE)
            } else {
                findViewById<GridView>(R.id.calendarView)?.getChildAt(i)
                    ?.setBackgroundColor(Color.LTGRAY)
            }
        }

        findViewById<GridView>(R.id.calendarView)?.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // A tap on a day of the shown month highlights and selects it. A tap on a
                    // spill-over day moves the month and selects that same date through
                    // setGridItem. In both cases the bottom sheet opens.
                    var list: List<Date>? = null
                    if (mCalendarAdapter!!.isCurrentMonth(position)) {
                        for (i in 0 until mCalendarAdapter!!.dateArray.size) {
                            if (mCalendarAdapter!!.isCurrentMonth(i)) {
                                findViewById<GridView>(R.id.calendarView)?.getChildAt(i)
                                    ?.setBackgroundColor(Color.WHITE)
                            }
                        }

                        // Only the tapped cell turns light blue; the loop above has already reset
                        // the other cells of the month to white.
                        findViewById<GridView>(R.id.calendarView)?.getChildAt(position)
                            ?.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@CalendarActivity,
                                    R.color.lightBlueColor
                                )
                            )

                        selectedPos = position
                        mCalendarAdapter!!.setSelectedPos(selectedPos)
                        findViewById<TextView>(R.id.titleMonth)?.apply { text = mCalendarAdapter?.titleMonth }
                        findViewById<TextView>(R.id.titleYear)?.apply { text = mCalendarAdapter?.titleYear }
                    } else {
                        selectedPos = position
                        // The date is read before the month changes, because the same position
                        // points at a different day afterwards.
                        val selectedDate = mCalendarAdapter?.getCurrentDay(selectedPos)
                        // Cells 0 to 6 form the first row, so a spill-over day there belongs to
                        // the previous month, and one at any later position belongs to the next
                        // month.
                        if (selectedPos < 7) {
                            list = mCalendarAdapter?.prevMonth()
                        } else {
                            list = mCalendarAdapter?.nextMonth()
                        }

                        setGridItem(list!!, selectedDate)
                    }

                    // The sheet opens for every tap, including spill-over taps after the month has
                    // moved.
                    showBottomDialog()
                }
            }

        // WEBオープンキャンパス・模試クリックイベント
        findViewById<ImageView>(R.id.iv_calendar_schedule).setOnClickListener {
            GA.event("calendar_top_weboc_click")
            // 選択なしの場合
            val position = if (selectedPos == -1) 10 else selectedPos
            appContext().calendarCurrentDate = mCalendarAdapter!!.getCurrentDay(position)
            val intent = Intent(this, CalendarScheduleActivity::class.java)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.iv_calendar_reminder).setOnClickListener {
            GA.event("calendar_top_reminder_click")
            // The reminder screen gets the date the same way, with the same fallback to cell 10.
            val position = if (selectedPos == -1) 10 else selectedPos
            appContext().calendarCurrentDate = mCalendarAdapter!!.getCurrentDay(position)
            val intent = Intent(this, CalendarReminderActivity::class.java)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.iv_calendar_help).setOnClickListener {
            showHelpDialog()
        }

        // オープンキャンパス・模試・志望校の個別入試フラグクリックイベント
        findViewById<LinearLayout>(R.id.ll_opencampus_show_flag_group).setOnClickListener {
            val ckOpencampusShowFlag =
                findViewById<CheckBox>(R.id.ck_opencampus_show_flag)
            // Flipping the checkbox in code lets the whole row work as the toggle, and the adapter
            // receives the new value.
            if (ckOpencampusShowFlag != null) {
                val isCurrentFlag = ckOpencampusShowFlag.isChecked
                ckOpencampusShowFlag.isChecked = !isCurrentFlag
                opencampus_show_flag = ckOpencampusShowFlag.isChecked
                mCalendarAdapter?.setOpenCampusFlag(opencampus_show_flag)
            }
        }

        // 志望校絞り込みフィルタークリックイベント
        findViewById<FrameLayout>(R.id.fl_shibokou_filter_group).setOnClickListener {
            // Taps on the frame are forwarded to the spinner so its dropdown opens.
            findViewById<Spinner>(R.id.sp_shibokou_filter).performClick()
        }

        findViewById<ImageView>(R.id.prevButton)?.setOnClickListener {
            // The buttons move the month, clear the selection and let setGridItem highlight today
            // if it is on screen. currentMonth follows each move, so a later rebuild stays on the
            // month shown.
            var dateArray: List<Date>? = mCalendarAdapter?.prevMonth()
            selectedPos = -1
            currentMonth--
            mCalendarAdapter?.setSelectedPos(selectedPos)
            setGridItem(dateArray!!, null)
        }

        findViewById<ImageView>(R.id.nextButton)?.setOnClickListener {
            var dateArray: List<Date>? = mCalendarAdapter?.nextMonth()
            selectedPos = -1
            currentMonth++
            mCalendarAdapter?.setSelectedPos(selectedPos)
            setGridItem(dateArray!!, null)
        }

        // Detects vertical swipes by comparing the Y positions of DOWN and UP. A downward move of
        // more than 10 pixels shows the previous month, an upward one shows the next, and smaller
        // moves count as taps.
        var pDownY = 0
        var pUpY = 0
        findViewById<GridView>(R.id.calendarView)?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pDownY = event.y.toInt()
                }

                MotionEvent.ACTION_UP -> {
                    pUpY = event.y.toInt()
                    var dateArray: List<Date>? = null
                    if (pUpY - pDownY > 10) {
                        // 前の月
                        dateArray = mCalendarAdapter?.prevMonth()
                        selectedPos = -1
                        mCalendarAdapter?.setSelectedPos(selectedPos)
                        setGridItem(dateArray!!, null)
                    } else if (pUpY - pDownY < -10) {
                        // 次の月
                        dateArray = mCalendarAdapter?.nextMonth()
                        selectedPos = -1
                        mCalendarAdapter?.setSelectedPos(selectedPos)
                        setGridItem(dateArray!!, null)
                    }
                }
            }

            // Returning false leaves the event to the GridView, so item clicks still fire after
            // the swipe check.
            false
        }

        // Hides the progress overlay and any earlier banner before deciding what error to show.
        // When both flags are set, only the dialog appears.
        findViewById<FrameLayout>(R.id.calendar_progress_bar).visibility = android.view.View.GONE
        findViewById<LinearLayout>(R.id.ll_calendar_api_error_alert_group).visibility =
            android.view.View.GONE
        if (opencampusApiErrFlg && calendarApiErrFlg) {
            showSystemErrorDialog()
        } else {
            if (calendarApiErrFlg) {
                findViewById<LinearLayout>(R.id.ll_calendar_api_error_alert_group).visibility =
                    android.view.View.VISIBLE
                findViewById<TextView>(R.id.tv_calendar_api_error_alert).text =
                    calendarApiErrorTextList[0]
            }
            if (opencampusApiErrFlg) {
                findViewById<LinearLayout>(R.id.ll_calendar_api_error_alert_group).visibility =
                    android.view.View.VISIBLE
                findViewById<TextView>(R.id.tv_calendar_api_error_alert).text =
                    calendarApiErrorTextList[1]
            }
        }
    }

    /**
     * カレンダー情報取得API呼び出し
     */
    private val respCalendarInfo = object : RequestCallback {
        // On failure the flag is set and any previous calendarResponse is kept. In both cases the
        // chain goes on to the history request, so reservations can still be shown.
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get calendar info failed")
                calendarApiErrFlg = true
            } else {
                // The cast relies on this callback being passed only to CalendarInfo requests, as
                // loadCalendarInfo does.
                val data: CalendarEventInfo? = (base as CalendarInfo).calendarEventInfo

                calendarResponse = data
            }

            // カレンダー情報を取得した上で新たにWEBオープンキャンパスの予約・参加履歴を取得
            loadOpenCaumpusHistoryInfo()
        }
    }

    /**
     * The filter key becomes a school count: key 2 sends 8 (up to the 8th choice), while keys 0
     * and -1 send 0, meaning all schools.
     */
    private fun loadCalendarInfo() {
        // 志望校リスト絞り込み用数値
        val selectedFilterCount =
            if (selectedFilterKey > 0) shibokouFilterCountList[selectedFilterKey] else 0

        // Both flags are reset here, so each reload reports only its own failures.
        calendarApiErrFlg = false
        opencampusApiErrFlg = false

        // カレンダー情報取得
        CalendarInfo(respCalendarInfo, this, selectedFilterCount).execute()
    }

    /**
     * 祝日取得
     */
    private fun downloadHolidays() {
        // Starts the load chain; respHolidays continues it.
        HolidaysDownload(respHolidays, this).execute()
    }

    private var respHolidays = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // A holiday failure stops the chain: the progress overlay is hidden and the error
            // dialog appears, and its OK button leaves the screen.
            if (!base.success) {
                Logger.e("get holiday info failed")
                // 画面の読み込みを非表示
                findViewById<FrameLayout>(R.id.calendar_progress_bar).visibility =
                    android.view.View.GONE
                // システムエラー展開
                showSystemErrorDialog()

                return
            } else {
                val holidays = (base as HolidaysDownload).holidayListInfo

                // A null holiday list keeps the holidays loaded earlier.
                if (holidays != null) {
                    holidayList = holidays
                }
                //学習カレンダーイベント情報取得
                loadCalendarInfo()
            }
        }
    }

    /**
     * WEBオープンキャンパス・模試の予約・参加履歴情報を取得
     */
    private fun loadOpenCaumpusHistoryInfo() {
        val eventReserveHistMngQueryParams = EventReserveHistMngQueryParams()
        eventReserveHistMngQueryParams.sassiId = SASSI
        eventReserveHistMngQueryParams.transFrom = "1"
        eventReserveHistMngQueryParams.selectFrom = "1"
        eventReserveHistMngQueryParams.selectTo = ""
        eventReserveHistMngQueryParams.sortItem = "entryNo"
        eventReserveHistMngQueryParams.sortKbn = "2"

        // The answer arrives in openCaumpusHistoryRespInfo. Every path there ends in initCalendar,
        // the university info request or the cookie expiry handling.
        OpenCaumpusHistoryInfo(openCaumpusHistoryRespInfo, null, eventReserveHistMngQueryParams).execute()
    }

    /**
     * コールバックAPI
     */
    private val openCaumpusHistoryRespInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // The cast relies on only OpenCaumpusHistoryInfo requests using this callback.
            val data = base as OpenCaumpusHistoryInfo

            // cookie の有効期限が切れてる場合
            if (data.responseCode == 302) {
                handleWebCookieExpires()
            } else {
                if (data.success) {
                    // Cleared before initCalendar appends the converted items, so repeated loads
                    // do not double them.
                    openCaumpusShowList = ArrayList()

                    // A header resultCode of "0" means success; any other code takes the failure
                    // path below.
                    if (data.eventReserveHistMngResponse.header.resultCode == "0") {
                        val eventOcEntryHistList =
                            data.eventReserveHistMngResponse.eventOcEntryHistList.toList()

                        // Drops every copy of items that repeat back to back before matching them
                        // to calendar events.
                        openCampusHistoryList = removeSameOpenCampusEvent(eventOcEntryHistList)

                        // WEB模試・WEBオープンキャンパスデータがある場合
                        if (openCampusHistoryList.isNotEmpty()) {
                            for (openCaumpusHistory in openCampusHistoryList) {
                                // カレンダ情報のイベントがある場合
                                if (!calendarResponse?.calendar?.events.isNullOrEmpty()) {
                                    for (event in calendarResponse?.calendar?.events!!) {
                                        // Event dates are yyyy-MM-dd and history dates are
                                        // yyyyMMdd, so the hyphens are removed before comparing.
                                        val startDate = event.start.replace("-", "")
                                        val endDate = event.end.replace("-", "")
                                        // A history item matches an event when univCd, start and
                                        // end all agree. A matched item is marked so initCalendar
                                        // does not convert it, and the event takes the item's
                                        // joinFlg.
                                        if ((openCaumpusHistory.openStartDate) != null && !(openCaumpusHistory.openStartDate).isNullOrBlank() && openCaumpusHistory.univCd == event.univCd && openCaumpusHistory.openStartDate == startDate && openCaumpusHistory.openEndDate == endDate) {
                                            openCaumpusHistory.isCalendarEvent = true

                                            // EventsのjoinFlgにWEBオープンキャンパスの申し込み状態を設定
                                            if (isUnivCdSenmon(openCaumpusHistory.univCd)) {
                                                event.joinFlg = openCaumpusHistory.joinFlg
                                            } else if (openCaumpusHistory.webScheduleFlg == "0" && event.eventType == "200" || openCaumpusHistory.webScheduleFlg == "1" && event.eventType == "210") {
                                                event.joinFlg = openCaumpusHistory.joinFlg
                                            }
                                        }
                                    }
                                }

                                // 大学コードが未登録で空白でない場合に追加
                                if (!univCdList.contains(openCaumpusHistory.univCd) && openCaumpusHistory.univCd.isNotBlank()) {
                                    univCdList.add(openCaumpusHistory.univCd)
                                }
                            }

                            // Refreshes any list that is already showing univListAdapter.
                            univListAdapter.notifyDataSetChanged()
                            // WEBオープンキャンパス・模試の予約・参加履歴ない場合、カレンダーで別途取得
                        } else {
                            // With no history, the codes come from the calendar events instead.
                            if (!calendarResponse?.calendar?.events.isNullOrEmpty()) {
                                for (event in calendarResponse?.calendar?.events!!) {
                                    if (!univCdList.contains(event.univCd) && event.univCd.isNotBlank()) {
                                        univCdList.add(event.univCd)
                                    }
                                }
                            }
                        }

                        // University info is fetched only when there are codes; both paths end in
                        // initCalendar.
                        if (univCdList.isNotEmpty()) {
                            loadUnivInfoExistInfo()
                        } else {
                            initCalendar()
                        }
                    } else {
                        // A non-zero result code counts as a history failure, but the calendar is
                        // still built.
                        opencampusApiErrFlg = true
                        initCalendar()
                    }
                } else {
                    openCaumpusShowList = ArrayList()
                    opencampusApiErrFlg = true
                    initCalendar()
                }
            }
        }
    }

    /**
     * 大学情報取得
     */
    private fun loadUnivInfoExistInfo() {
        // Sends the collected codes; univExistInfosRespInfo then builds the calendar.
        UnivInfoExistInfo(univExistInfosRespInfo, univCdList, this).execute()
    }

    private val univExistInfosRespInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val data = base as UnivInfoExistInfo

            // A failure here shows the error dialog and the calendar is not built.
            if (!data.success) {
                Logger.e("get univExistInfo failed")
				// 画面の読み込みを非表示
                findViewById<FrameLayout>(R.id.calendar_progress_bar).visibility =
                    android.view.View.GONE
                // システムエラー展開
                showSystemErrorDialog()

                return
            } else {
                // Only a "0" result with a non-empty list replaces univInfoList. Any other answer
                // keeps the previous list, and the calendar is built either way.
                if (data.resultCode == "0") {
                    if (!data?.univExistInfo?.univInfo.isNullOrEmpty()) {
                        univInfoList = data.univExistInfo.univInfo.toList()
                    }
                }
            }

            initCalendar()
        }
    }

    /**
     * Returns the display name of the first holiday whose date string equals the argument, or an
     * empty string when there is no match or no holiday list.
     */
    private fun getHolidayName(holiday: String): String {
        var strVal = ""
        if (holidayList.isNullOrEmpty()) {
            return strVal
        }

        for (h in holidayList!!) {
            if (h.date == holiday) {
                strVal = h.displayName
                break
            }
        }

        return strVal
    }

    // 該当日のイベントリストを取得
    private fun getUnivRespList(date: String): List<Event>? {
        // Rebuilds list_univ for one yyyy-MM-dd date. It takes events starting that day, plus WEB
        // events ("210") that began earlier and end on or after the date or have no end. A WEB
        // event that starts on the day is added once, by the first check only. For example, a WEB
        // event from day 3 to day 5 appears on days 3, 4 and 5.
        list_univ = ArrayList()
        shibokouDataFilterList.forEach { response ->
            if (response.start == date) {
                list_univ?.add(response)
            }

            // WEB実施の場合、期間中であれば追加
            if (response.eventType == "210") {
                if (response.start < date && (response.end >= date || response.end.isBlank())) {
                    list_univ?.add(response)
                }
            }
        }

        return list_univ
    }

    /**
     * Status "0" opens the request list after a fresh login, but only when snsProviderId is blank.
     * Status "2" and the listed failure statuses each show a dialog, and any other status does
     * nothing.
     */
    fun checkAddShiRyoResult(status: String, univCode: String) {
        if (status == "0") {
            if (appContext().snsProviderId.isBlank()) {
                refreshManabiShiRyoList(univCode)
            }
        } else if (status == "2") {
            androidx.appcompat.app.AlertDialog.Builder(this).setTitle("確認")
                .setMessage("パンフ・願書取り寄せリストに追加できませんでした。\n取り寄せ可能な数を超えています。お申し込み手続きを行うか、取り寄せリスト画面で削除してください。")
                .setCancelable(false).setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    return@setPositiveButton
                }.create().show()
        } else if (status == "" || status == "1"  || status == "9" || status == "SYSTEMERROR") {
            androidx.appcompat.app.AlertDialog.Builder(this).setTitle("確認")
                .setMessage("パンフ・願書取り寄せリストに追加できませんでした。\nお手数をおかけしますが、再度お試しください。")
                .setCancelable(false).setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    return@setPositiveButton
                }.create().show()
        }
    }

    private val respShiryoXml = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get calendar shiryo xml info failed")
            }

            // This continues after a failure too; checkShiroResult then picks the message from the
            // returned status.
            val data = base as DaigakuRequestShiryou
            val shiryos = data.shiryos
            val univCode = data.univCode

            checkShiroResult(shiryos, univCode)
        }
    }

    private val respAddShiryoCar = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("calendar add shiryo to car failed")
            }

            // This also continues after a failure and passes the status on to
            // checkAddShiRyoResult.
            val data = base as DaigakuSendShiryou
            val status = data.status
            val univCode = data.univCode

            checkAddShiRyoResult(status, univCode)
        }
    }

    /**
     * Supplies the rows of the bottom sheet's event list from list_univ. getCount and getItem need
     * list_univ to be non-null, which getUnivRespList ensures before the adapter is attached.
     */
    private val univListAdapter: BaseAdapter = object : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new row is inflated on every call. It is filled only when a date is selected and
            // list_univ has an entry at this position.
            val v: View =
                layoutInflater.inflate(R.layout.calendar_bottom_list_item, parent, false)

            val selectedDate = mCalendarAdapter?.getCurrentDay(selectedPos)
            convertView?.findViewById<TextView>(R.id.tv_eventNm)?.text = ""
            convertView?.findViewById<TextView>(R.id.tv_event_description)?.text = ""
            convertView?.findViewById<TextView>(R.id.tv_opencampus_require_status)?.text =
                ""
            // 選択した日付がNull又は空白の場合
            if (selectedDate.isNullOrBlank()) {
            } else {
                // 該当日のイベントなし
                if (list_univ.isNullOrEmpty()) {
                } else {
                    // イベントあり、リスト展開
                    if (list_univ!!.size > position) {
                        val univItem = list_univ!!.get(position)
                        // セルアイテム作成
                        setUnivItemText(v, univItem)
                    }
                }
            }

            return v
        }

        override fun getItem(position: Int): Any {
            return list_univ!!.get(position)
        }

        override fun getItemId(position: Int): Long {
            return list_univ!!.size.toLong()
        }

        override fun getCount(): Int {
            return list_univ!!.size
        }
    }

    // WEBオープンキャンパスのセルアイテム作成
    private fun setUnivItemText(v: View, item: Event) {
        // Fills one event row by eventType. Each when branch sets the title, detail and link, and
        // leaves in strDetail the suffix for the description line. The code after the when adds
        // the status badge, open campus icon, pamphlet, reminder and history link.
        val moshiCalendarEvents = MoshiCalendarEvents()
        moshiCalendarEvents.setup()
        // Today as yyyy-MM-dd, compared as text with event dates to decide whether an event is
        // still ahead.
        val strDate = mCalendarAdapter!!.getToday()
        val eventType: String = item.eventType
        val eventSubType: String = item.eventSubType
        val title: String = item.title

        var strDetail = ""

        // 詳細情報・詳細をタイプによって設置
        v.findViewById<TextView>(R.id.tv_event_detail).visibility = View.GONE
        v.findViewById<View>(R.id.v_eventnm_line).visibility = View.GONE
        when (eventType) {
            "200" -> {  // オープンキャンパス
                v.findViewById<TextView>(R.id.tv_eventNm).text = item.title
                // WEBオープンキャンパスでない場合、詳細を表示
                if (!item.isOpencampusEventFlg && !item.eventNmInfo.detail.isNullOrBlank()) {
                    v.findViewById<TextView>(R.id.tv_event_detail).visibility = View.VISIBLE
                    v.findViewById<View>(R.id.v_eventnm_line).visibility = View.VISIBLE

                    strDetail = "<p>" + item.eventNmInfo.detail.replace("\n", "<br>") + "</p>"
                    val spannedText = HtmlCompat.fromHtml(strDetail, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    v.findViewById<TextView>(R.id.tv_event_detail).text = spannedText
                }

                // WEBオープンキャンパスの場合、時間・詳細を表示
                if (item.isOpencampusEventFlg) {
                    v.findViewById<TextView>(R.id.tv_event_detail).visibility = View.VISIBLE
                    v.findViewById<View>(R.id.v_eventnm_line).visibility = View.VISIBLE

                    strDetail =
                        "[時間]" + formatDisplayTime(item.openTimeStart) + "～" + formatDisplayTime(
                            item.openTimeEnd
                        )
                    if (!item.eventNmInfo.detail.isNullOrBlank()) {
                        strDetail = strDetail + "\n" + "[詳細]" + item.eventNmInfo.detail
                    }
                    v.findViewById<TextView>(R.id.tv_event_detail).text = strDetail
                }

                // URL リンクをセット
                var strURL = ""
                // Converted history events link to the school info URL, and other events use their
                // own URL. With no URL the title gets no click handler and is drawn in black.
                if (item.isOpencampusEventFlg) {
                    // 大学情報のURLを設定
                    if (item.senmonInfo?.univInfoUrl != null && !item.senmonInfo?.univInfoUrl.isNullOrBlank()) {
                        strURL = item.senmonInfo?.univInfoUrl!!
                    }
                } else {
                    if (item.eventNmInfo?.url != null && !item?.eventNmInfo?.url.isNullOrBlank()) {
                        strURL = item.eventNmInfo?.url!!
                    }
                }

                if (strURL != "") {
                    v.findViewById<TextView>(R.id.tv_eventNm).setOnClickListener {
                        onClickUnivLink(strURL)
                    }
                } else {
                    v.findViewById<TextView>(R.id.tv_eventNm)
                        .setTextColor(ContextCompat.getColor(this, R.color.blackColor))
                }

                // The detail is already on the view, so strDetail is reused here as the suffix
                // added to the description line.
                strDetail = "（会場実施）"
            }

            "210" -> {
                v.findViewById<TextView>(R.id.tv_eventNm).text = item.title
                // WEBオープンキャンパスでない場合、詳細を表示
                if (!item.isOpencampusEventFlg && !item.eventNmInfo.detail.isNullOrBlank()) {
                    v.findViewById<TextView>(R.id.tv_event_detail).visibility = View.VISIBLE
                    v.findViewById<View>(R.id.v_eventnm_line).visibility = View.VISIBLE

                    strDetail = "<p>" + item.eventNmInfo.detail.replace("\n", "<br>") + "</p>"
                    val spannedText = HtmlCompat.fromHtml(strDetail, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    v.findViewById<TextView>(R.id.tv_event_detail).text = spannedText
                }

                // WEBオープンキャンパスの場合、時間・詳細を表示
                if (item.isOpencampusEventFlg) {
                    v.findViewById<TextView>(R.id.tv_event_detail).visibility = View.VISIBLE
                    v.findViewById<View>(R.id.v_eventnm_line).visibility = View.VISIBLE

                    // A one-day WEB event shows its time range, and a multi-day one shows its date
                    // range in yyyy年M月d日 form.
                    if (item.start == item.end) {
                        strDetail =
                            "[時間]" + formatDisplayTime(item.openTimeStart) + "～" + formatDisplayTime(
                                item.openTimeEnd
                            )
                    } else {

                        strDetail =
                            "[時間]" + Date().getDisplayDate(item.start) + "～" + Date().getDisplayDate(
                                item.end
                            )
                    }

                    if (!item.eventNmInfo.detail.isNullOrBlank()) {
                        strDetail = strDetail + "\n" + "[詳細]" + item.eventNmInfo.detail
                    }
                    v.findViewById<TextView>(R.id.tv_event_detail).text = strDetail
                }

                // URL リンクをセット
                var strURL = ""
                if (item.isOpencampusEventFlg) {
                    // 大学情報のURLを設定
                    if (item?.senmonInfo?.univInfoUrl != null && !item?.senmonInfo?.univInfoUrl.isNullOrBlank()) {
                        strURL = item.senmonInfo?.univInfoUrl!!
                    }
                } else {
                    if (item?.eventNmInfo?.url != null && !item?.eventNmInfo?.url.isNullOrBlank()) {
                        strURL = item.eventNmInfo?.url!!
                    }
                }

                if (strURL != "") {
                    v.findViewById<TextView>(R.id.tv_eventNm).setOnClickListener {
                        onClickUnivLink(strURL)
                    }
                } else {
                    v.findViewById<TextView>(R.id.tv_eventNm)
                        .setTextColor(ContextCompat.getColor(this, R.color.blackColor))
                }

                // WEB rows use （WEB実施） as the description suffix.
                strDetail = "（WEB実施）"
            }

            "100" -> {  // 入試日程
                // Splits an eventNm such as "A[b][c][d]" into the full name, the part before the
                // first '[' ("A") and each bracket ("[b]", "[c]", "[d]"). The empty piece after
                // the last ']' is skipped.
                val eventNmParts: MutableList<String> = ArrayList()
                var eventNm = "" //個別入試名
                var strEventNmParts = "" //[ ... ]形式情報
                val eventDetail = item.eventNm
                // 入試名
                eventNmParts.add(eventDetail)

                val pos = eventDetail.indexOf('[')
                // When no '[' appears after the first character, only the full name is stored.
                if (pos > 0) {
                    eventNm = item.eventNm.substring(0, pos)
                    eventNmParts.add(eventNm)
                    val sub1 = item.eventNm.substring(pos)
                    var eParts = sub1.split(']')
                    // 入試月, 入試日, 入試時間
                    for (ep in eParts) {
                        if (!ep.trim().isNullOrBlank()) {
                            eventNmParts.add("$ep]")
                        }
                    }
                }

                // 情報カテゴリによって表示名を組み立てる
                if (item.eventNmInfo.infoCategory == "univ") {
                    // 大学詳細
                    eventNm = eventNmParts.get(1)
                    // Removing index 0 twice drops the full name and the base name, leaving only
                    // the brackets, for example "[b][c][d]".
                    eventNmParts.removeAt(0)
                    eventNmParts.removeAt(0)
                    strEventNmParts = eventNmParts.joinToString("")
                } else if (item.eventNmInfo.infoCategory == "dept") {
                    // 学科詳細
                    eventNm = eventNmParts[1]
                    // dept joins the base name with the first bracket, giving "A[b]", and shows
                    // the rest, "[c][d]". Both the univ and dept branches read index 1, so they
                    // need a '[' after the first character of the name.
                    if (eventNmParts.size > 2) {
                        eventNm = eventNm + eventNmParts[2]
                    }
                    strEventNmParts = eventNmParts.drop(3).joinToString("")
                }

                // 入試名を表示
                v.findViewById<TextView>(R.id.tv_eventNm).text = eventNm
                // Other categories leave eventNm empty, and the parts line appears only when there
                // is bracket text.
                if (strEventNmParts.isNotBlank()) {
                    v.findViewById<TextView>(R.id.tv_eventNmParts).visibility = View.VISIBLE
                    v.findViewById<TextView>(R.id.tv_eventNmParts).text = strEventNmParts
                }
                // 前年度入試情報
                if (item.pastEvent) {
                    v.findViewById<TextView>(R.id.tv_pastEvent).visibility = View.VISIBLE
                    v.findViewById<TextView>(R.id.tv_pastEvent).text = "※前年度入試情報"
                }

                // URL リンクをセット
                var strURL = ""
                // 大学情報のURLが指定されている場合、リンクを作成
                if (item.eventNmInfo?.url != null && !item?.eventNmInfo?.url.isNullOrBlank()) {
                    // Exam rows link only through the event's own URL.
                    strURL = item.eventNmInfo?.url!!
                }
                // URLがない場合、リンクを外す
                if (strURL != "") {
                    v.findViewById<TextView>(R.id.tv_eventNm).setOnClickListener {
                        onClickUnivLink(strURL)
                    }
                } else {
                    v.findViewById<TextView>(R.id.tv_eventNm)
                        .setTextColor(ContextCompat.getColor(this, R.color.blackColor))
                }

                // Exam rows add no suffix to the description line.
                strDetail = ""
            }

            "300" -> {  // 模試
                // Mock exam rows always link to the results page and are drawn in blue.
                v.findViewById<TextView>(R.id.tv_eventNm).text = item.eventNm
                v.findViewById<TextView>(R.id.tv_eventNm)
                    .setTextColor(ContextCompat.getColor(this, R.color.blueColor))
                v.findViewById<TextView>(R.id.tv_eventNm).setOnClickListener {
                    Common.openManabiIn("seiseki/web/moshi/", this)
                }

                strDetail = ""
            }
        }

        // The description is the name MoshiCalendarEvents gives for eventSubType, followed by the
        // suffix the branch left in strDetail.
        var tp = moshiCalendarEvents.getEventNameFromType(eventSubType)
        v.findViewById<TextView>(R.id.tv_event_description).text = "${tp}${strDetail}"

        // WEBオープンキャンパスの参加申し込み状態
        v.findViewById<TextView>(R.id.tv_opencampus_require_status).visibility = View.INVISIBLE
        // 会場実施で開始日が今日より後、又はWEB実施で終了日が今日より後か未設定の場合
        if ((item.eventType == "200") && (item.start.compareTo(strDate) > 0) || (item.eventType == "210") && ((item.end.compareTo(
                strDate
            ) > 0 || item.end.isNullOrBlank()))
        ) {
            // 参加しない
            if ((item.joinFlg) == "0") {
                // Badges appear only for events still ahead: site events starting after today, or
                // WEB events ending after today or with no end. && binds tighter than ||, which
                // gives that grouping. joinFlg "0" shows the not-participating badge on gray, "1"
                // shows the applied badge on blue, and any other value shows none.
                v.findViewById<TextView>(R.id.tv_opencampus_require_status).visibility =
                    View.VISIBLE
                v.findViewById<TextView>(R.id.tv_opencampus_require_status)?.apply { text =  openCampusRequireStatusText[1] }
                v.findViewById<TextView>(R.id.tv_opencampus_require_status)?.apply { 
                    setBackgroundResource(R.color.grayColor)
                }
            }
            // 申し込み済み
            if ((item.joinFlg) == "1") {
                v.findViewById<TextView>(R.id.tv_opencampus_require_status).visibility =
                    View.VISIBLE
                v.findViewById<TextView>(R.id.tv_opencampus_require_status)?.apply { text =  openCampusRequireStatusText[0] }
                v.findViewById<TextView>(R.id.tv_opencampus_require_status)?.apply {
                    setBackgroundResource(R.color.colorBlue)
                }
            }
        }

        // WEBオープンキャンパスの申し込みのリンク作成
        // WEBオープンキャンパス申し込み必要がない場合、リンク非表示
        v.findViewById<ImageView>(R.id.iv_opencampus).visibility = View.INVISIBLE
        // 会場実施で開始日が今日より後、又はWEB実施で終了日が今日より後か未設定の場合
        if ((item.eventType == "200") && (item.start.compareTo(strDate) > 0) || (item.eventType == "210") && ((item.end.compareTo(
                strDate
            ) > 0 || item.end.isNullOrBlank()))
        ) {
            // 専門学校の場合
            if (isUnivCdSenmon(item.univCd)) {
                //WEBOC
                if (item.isOpencampusEventFlg) {
                    // 未申し込みの場合
                    if ((item.joinFlg) == "0" || (item.joinFlg).isNullOrBlank()) {
                        // The open campus icon follows the same rule for events still ahead. For
                        // codes isUnivCdSenmon accepts, a converted history event needs no
                        // application yet and a school info URL, while other events need only the
                        // URL. For any other code, an event with no application yet shows the
                        // icon.
                        if (item?.senmonInfo?.univInfoUrl != null && !item?.senmonInfo?.univInfoUrl.isNullOrBlank()) {
                            v.findViewById<ImageView>(R.id.iv_opencampus).visibility = View.VISIBLE
                            v.findViewById<ImageView>(R.id.iv_opencampus).setOnClickListener {
                                if (item?.senmonInfo?.univInfoUrl != null && !item?.senmonInfo?.univInfoUrl.isNullOrBlank()) {
                                    val detailStrURL = item?.senmonInfo?.univInfoUrl!!
                                    onClickUnivLink(detailStrURL)
                                }
                            }
                        }
                    }
                    // WEBoc以外の場合
                } else {
                    // WEBoc以外のURLリンク
                    if (item?.senmonInfo?.univInfoUrl != null && !item?.senmonInfo?.univInfoUrl.isNullOrBlank()) {
                        v.findViewById<ImageView>(R.id.iv_opencampus).visibility = View.VISIBLE
                        v.findViewById<ImageView>(R.id.iv_opencampus).setOnClickListener {
                            if (item?.senmonInfo?.univInfoUrl != null && !item?.senmonInfo?.univInfoUrl.isNullOrBlank()) {
                                val detailStrURL = item?.senmonInfo?.univInfoUrl!!
                                onClickUnivLink(detailStrURL)
                            }
                        }
                    }
                }
                // 専門学校以外の場合
            } else {
                // 未申し込みの場合
                if ((item.joinFlg) == "0" || (item.joinFlg).isNullOrBlank()) {
                    v.findViewById<ImageView>(R.id.iv_opencampus).visibility = View.VISIBLE
                    v.findViewById<ImageView>(R.id.iv_opencampus).setOnClickListener {
                        // Codes in ocanCodes link to the school's open campus page; other codes
                        // link to the school's index page.
                        val detailStrURL = if (appContext().ocanCodes.contains(item.univCd)) {
                            appContext().manabiHost + "daigaku/school/" + item.univCd + "/opencampus/index.html"
                        } else {
                            appContext().manabiHost + "/daigaku/school/" + item.univCd + "/index.html"
                        }
                        if (!detailStrURL.isNullOrBlank()) {
                            onClickUnivLink(detailStrURL)
                        }
                    }
                }
            }
        }

        v.findViewById<ImageView>(R.id.iv_pamphlet).visibility = View.INVISIBLE
        // パンフ・願書取り寄せ
        var showPamphlet = false
        // The pamphlet icon shows for non-converted events of types 100, 210 and 200 that have a
        // univCd, and always for converted history events of types 200 and 210.
        if (!item.isOpencampusEventFlg) {
            val eventTypeList = listOf("100", "210", "200")
            // 大学コードが空白でない場合のみ表示
            if (eventType in eventTypeList) {
                if (!item.univCd.isNullOrBlank()) {
                    showPamphlet = true
                }
            }
        } else {
            val eventTypeListNoInput = listOf("210", "200")
            if (eventType in eventTypeListNoInput) {
                showPamphlet = true
            }
        }
        if (showPamphlet) {
            v.findViewById<ImageView>(R.id.iv_pamphlet).visibility = View.VISIBLE
            // パンフ・願書取り寄せ登録リンク
            v.findViewById<ImageView>(R.id.iv_pamphlet).setOnClickListener {
                // 大学コードの先頭4桁を使う
                var publishPlace = item.univCd
                // Only the first four characters of univCd are sent, so "123456" becomes "1234";
                // shorter codes are sent as they are.
                if (publishPlace.length > 4) {
                    publishPlace = publishPlace.substring(0, 4)
                }
                // 書類をリクエストし始め
                getShiRyoList(publishPlace)
            }
        }

        // リマインダーボタン
        v.findViewById<ImageView>(R.id.iv_reminder).setOnClickListener {
            // With notifications on, push settings open directly. Otherwise a dialog offers the
            // app's settings screen, and Cancel still opens push settings.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                gotoCalendarSetting(title)
            } else {
                AlertDialog.Builder(this)
                    .setTitle("確認")
                    .setMessage("通知設定はオフになっています、オンに設定しますか？")
                    .setCancelable(false)
                    .setPositiveButton("OK") { dialog, which ->
                        val intent = Intent(this, SettingActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        startActivity(intent)
                    }.setNegativeButton("キャンセル"){ dialog, which ->
                        // プッシュ通知画面
                        gotoCalendarSetting(title)
                    }.create()
                    .show()
            }
        }

        // 通知設定画面編集
        v.findViewById<TextView>(R.id.tv_push_setting).setOnClickListener {
            // Follows the same notification check and dialog as the reminder button.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                gotoCalendarSetting(title)
            } else {
                AlertDialog.Builder(this)
                        .setTitle("確認")
                        .setMessage("通知設定はオフになっています、オンに設定しますか？")
                        .setCancelable(false)
                        .setPositiveButton("OK") { dialog, which ->
                            val intent = Intent(this, SettingActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            }
                            startActivity(intent)
                        }.setNegativeButton("キャンセル"){ dialog, which ->
                            // プッシュ通知画面
                            gotoCalendarSetting(title)
                        }.create()
                        .show()
            }
        }

        // WEBオープンキャンパスの予約・参加履歴リンクの表示切替
        v.findViewById<TextView>(R.id.tv_opencampus_require_history_link).visibility =
            View.INVISIBLE
        // WEBオープンキャンパスと模試の場合、申し込み状況をみせる
        val eventTypeList = listOf("200", "210")
        // Open campus rows of both kinds get an underlined link to the profile screen, which holds
        // the reservation history.
        if (eventType in eventTypeList) {
            // WEB OCの申し込み・参加履歴のリンクを表示
            v.findViewById<TextView>(R.id.tv_opencampus_require_history_link).visibility =
                View.VISIBLE
            v.findViewById<TextView>(R.id.tv_opencampus_require_history_link)?.paint?.apply {
                // 下線をつける
                flags = Paint.UNDERLINE_TEXT_FLAG
            }
            v.findViewById<TextView>(R.id.tv_opencampus_require_history_link)?.setOnClickListener {
                gotoProfile()
            }
        }
    }

    private fun gotoCalendarSetting(title: String) {
        val calendarPushData = CalendarPushInfo()
        calendarPushData.editFlg = false
		// The date comes from the grid cell at selectedPos, not from the day the sheet has moved
		// to. The data reaches CalendarPushSettingActivity through appContext rather than through
		// the intent.
		calendarPushData.calendarDate = mCalendarAdapter?.dateArray?.get(selectedPos)
		calendarPushData.pushNm = title
        appContext().calendarPushInfo = calendarPushData

		// プッシュ通知画面
        val intent = Intent(this, CalendarPushSettingActivity::class.java)
        startActivity(intent)
    }

    // WEBオープンキャンパス・模試申し込みと参加履歴画面
    private fun gotoProfile() {
        val intent = Intent(this, ProfileTopActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    //カレンダーのイベント名のリンク
    private fun onClickUnivLink(strURL: String) {
        Common.openURL(strURL, this)
    }

    /**
     * 選択・移動した日の文字列を選ぶ
     */
    private fun setGridItem(dateArray: List<Date>, selectedDate: String?) {
        // Runs after the adapter has moved the month. It refreshes the titles and turns the shown
        // month's cells white. With no selectedDate, today's cell is highlighted; otherwise the
        // cell whose yyyy-MM-dd equals selectedDate becomes selectedPos.
        findViewById<TextView>(R.id.titleMonth)?.apply { text = mCalendarAdapter?.titleMonth }
        findViewById<TextView>(R.id.titleYear)?.apply { text = mCalendarAdapter?.titleYear }
        for (i in 0 until dateArray.size) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
            // The today highlight and the selection match both happen in this single pass over the
            // cells.
            if (mCalendarAdapter!!.isCurrentMonth(i)) {
                findViewById<GridView>(R.id.calendarView)?.getChildAt(i)
                    ?.setBackgroundColor(Color.WHITE)
            }

            // 日付の指定がない場合、今日を選択状態にする
            if (selectedDate == null) {
                val currentDay = sdf.format(dateArray[i])
                // 今日の場合
                if (currentDay == mCalendarAdapter?.getToday()) {
                    findViewById<GridView>(R.id.calendarView)?.getChildAt(i)
                        ?.setBackgroundColor(
                            ContextCompat.getColor(
                                this@CalendarActivity,
                                R.color.lightBlueColor
                            )
                        )
                }
            }

            // 移動した場合
            if (selectedDate != null) {
                if (selectedDate == sdf.format(dateArray[i])) {
                    selectedPos = i
                    mCalendarAdapter!!.setSelectedPos(selectedPos)
                }
            }
        }
    }

    // カレンダーボトムシートダイアログ表示
    fun showBottomDialog() {
        // Each call creates a new BottomSheetDialog; the field keeps only the latest one.
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog?.setCanceledOnTouchOutside(true)
        val view = LayoutInflater.from(this).inflate(R.layout.calendar_bottom_layout, null)
        // 前日の場合
        val prevButton = view.findViewById<ImageView>(R.id.iv_calendar_bottom_prevButton)
        // 次の日
        val nextButton = view.findViewById<ImageView>(R.id.iv_calendar_bottom_nextButton)
        // 志望校
        val ivShiboukou = view.findViewById<TextView>(R.id.tv_shiboukou)

        // A local position captured by the arrow handlers. It feeds the 0 case and the push
        // lookup, while the day shown after an arrow tap comes from bottomCurrentDate.
        var currentDatePos = selectedPos

        bottomSheetDialog?.setContentView(view)

        // カレンダービュー初期化
        setCalendarBottomViewData(view, currentDatePos)

        // Arrow taps pass -1 or 1, so the previous or next event day is searched starting from
        // bottomCurrentDate.
        prevButton?.setOnClickListener {
            currentDatePos--
            setCalendarBottomViewData(view, currentDatePos, -1)
        }

        nextButton?.setOnClickListener {
            currentDatePos++
            setCalendarBottomViewData(view, currentDatePos, 1)
        }

        ivShiboukou?.setOnClickListener {
            Common.openManabiIn("manabimypage/web/shiboulist/", this)
        }

        // ボトムダイアログを表示
        bottomSheetDialog?.show()
    }

    /**
     * カレンダーボトムビューを初期化
     */
    private fun setCalendarBottomViewData(view: View, currentDatePos: Int, prevOrNext: Int = 0) {
        // Everything starts hidden or in the empty state, so an early return still leaves the
        // sheet in a consistent state.
        view.findViewById<FrameLayout>(R.id.fl_events_error).visibility = View.GONE
        // イベントリストを非表示
        view.findViewById<ListViewNest>(R.id.lv_univ_list).visibility = View.GONE
        // イベントがない場合の表示
        view.findViewById<LinearLayout>(R.id.no_univ).visibility = View.VISIBLE
        // 祝日名を非表示
        view.findViewById<FrameLayout>(R.id.fl_holiday_name).visibility = View.GONE
        // 前日・次の日ボタンを非表示
        view.findViewById<ImageView>(R.id.iv_calendar_bottom_prevButton).visibility =
            View.INVISIBLE
        view.findViewById<ImageView>(R.id.iv_calendar_bottom_nextButton).visibility =
            View.INVISIBLE

        // 前日・次の日を取得
        var currentDate = ""
        when (prevOrNext) {
            -1 -> {
                // -1 moves to the nearest earlier day with events. Stepping one day back and then
                // one day forward only converts that date to yyyy年M月d日.
                currentDate = getPreEventDate(bottomCurrentDate)
                var specifiedDayBefore = Date().getSpecifiedDayBefore(currentDate)
                view.findViewById<TextView>(R.id.tv_selected_date).apply {
                    this.text = Date().getSpecifiedDayAfter(specifiedDayBefore, 1)
                }
            }

            1 -> {
                // 1 moves to the nearest later day with events. The forward-then-back pair again
                // only produces the display form.
                currentDate = getNextEventDate(bottomCurrentDate)
                var specifiedDayAfter = Date().getSpecifiedDayAfter(currentDate)
                view.findViewById<TextView>(R.id.tv_selected_date).apply {
                    this.text = Date().getSpecifiedDayBefore(specifiedDayAfter, 1)
                }
            }

            0 -> {
                // Case 0 reads the grid position, and type 1 gives the display form. If the
                // adapter yields no date, the method returns before bottomCurrentDate changes.
                val selectedDate = mCalendarAdapter?.getCurrentDay(currentDatePos, 1)
                if (selectedDate.isNullOrBlank()) {
                    return
                }

                view.findViewById<TextView>(R.id.tv_selected_date).apply { text = selectedDate }
                currentDate = mCalendarAdapter?.getCurrentDay(currentDatePos) ?: ""
            }
        }
        // Stored so the next arrow tap searches from this day.
        bottomCurrentDate = currentDate

        // 前日があるかをチェック
        var prevEventDate = getPreEventDate(currentDate)
        // 前日があれば前マークを表示
        if (prevEventDate.isNotBlank()) {
            // Each arrow shows only when a day with events exists in that direction.
            view.findViewById<ImageView>(R.id.iv_calendar_bottom_prevButton).visibility =
                View.VISIBLE
        }

        // 次の日があるかをチェック
        var nextEventDate = getNextEventDate(currentDate)
        // 次の日があれば次を表示
        if (nextEventDate.isNotBlank()) {
            view.findViewById<ImageView>(R.id.iv_calendar_bottom_nextButton).visibility =
                View.VISIBLE
        }

        // 祝日名がある場合、祝日を表示
        val holidayName = getHolidayName(currentDate)
        // Holiday names are matched on the same yyyy-MM-dd string.
        if (holidayName.isNotBlank()) {
            view.findViewById<FrameLayout>(R.id.fl_holiday_name).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_holiday_name).apply {
                text = holidayName
            }
        }

        // 当日の日程エラーを取得
        val errList = getErrList(currentDate)

        // getErrList adds each code at most once, so the list holds one to three codes, joined
        // with newlines in the order 0, 1, 2.
        if (errList.isNotEmpty()) {
            var eventErrorText = ""
            view.findViewById<FrameLayout>(R.id.fl_events_error)?.visibility = View.VISIBLE
            when (errList.size) {
                1 -> {
                    eventErrorText = eventErrorList[errList[0]]
                }

                2 -> {
                    eventErrorText = eventErrorList[errList[0]] + "\n" + eventErrorList[errList[1]]
                }

                3 -> {
                    eventErrorText = eventErrorList[
                        errList[0]] + "\n" + eventErrorList[errList[1]] + "\n" + eventErrorList[errList[2]
                    ]
                }
            }

            view.findViewById<TextView>(R.id.tv_events_error).text = eventErrorText
        } else {
            view.findViewById<FrameLayout>(R.id.fl_events_error)?.visibility = View.GONE
        }

        // 該当日のイベントリスト
        val list_univ = getUnivRespList(currentDate)

        // イベントなしの場合、通知設定リンクを設定
        if (list_univ == null || list_univ.isEmpty()) {
            // getUnivRespList runs after getPreEventDate and getNextEventDate, which also
            // overwrite list_univ. This order makes the list read by univListAdapter belong to
            // currentDate.
            view.findViewById<LinearLayout>(R.id.no_univ).visibility = View.VISIBLE
            view.findViewById<ListViewNest>(R.id.lv_univ_list).visibility = View.GONE
            // The empty-state row opens push settings with no title, using the same notification
            // check as the event rows.
            view.findViewById<RelativeLayout>(R.id.rl_calendar_bottom_push_setting).apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (NotificationManagerCompat.from(this@CalendarActivity).areNotificationsEnabled()) {
                             gotoCalendarSetting("")
                        } else {
                            AlertDialog.Builder(this@CalendarActivity)
                                .setTitle("確認")
                                .setMessage("通知設定はオフになっています、オンに設定しますか？")
                                .setCancelable(false)
                                .setPositiveButton("OK") { dialog, which ->
                                    val intent = Intent(this@CalendarActivity, SettingActivity::class.java).apply {
                                        flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    }
                                    startActivity(intent)
                                }.setNegativeButton("キャンセル"){ dialog, which ->
                                    // プッシュ通知画面
                                    gotoCalendarSetting("")
                                }.create()
                                .show()
                        }
                    }
                })
            }
        } else {
            view.findViewById<LinearLayout>(R.id.no_univ).visibility = View.GONE
            // Showing the list attaches univListAdapter, which reads the list_univ built just
            // above.
            view.findViewById<ListViewNest>(R.id.lv_univ_list).visibility = View.VISIBLE
            view.findViewById<ListViewNest>(R.id.lv_univ_list).adapter = univListAdapter
        }
        val pushList = appStorage().getCalendarPush()
        val list = ArrayList<CalendarPushPageInfo>()
        val currentDay = mCalendarAdapter?.getCurrentDay(currentDatePos)
        pushList.forEach {
            if (it.pushDateStr == currentDay) {
                list.add(it)
            }
        }
    }

    //カレンダーヘルプアイコン詳細
    private fun showHelpDialog() {
        CalendarHelpDialog.Builder(this).create().show()
    }

    // システムエラーダイアログ
    fun showSystemErrorDialog() {
        // The dialog cannot be cancelled; OK goes back and finishes, so every caller of this
        // dialog ends the screen.
        AlertDialog.Builder(this).setTitle("画面表示エラー")
            .setMessage("画面を読み込めませんでした。しばらく時間をおいて再アクセスしてください。解決しない場合は、もう一度しなおしてください。").setCancelable(false)
            .setPositiveButton("OK") { dialog, which ->
                super.onBackPressed()
                finish()
            }.create().show()
    }

    // 前のイベントある日を取得
    private fun getPreEventDate(currentEventDate: String): String {
        // 現在の日を取得
        val currentDate = Date()
        // 前日から遡る
        var specifiedDay = currentDate.getSpecifiedDayBefore(currentEventDate)

        // 前のイベント日付
        var preEventDate = ""

        // イベントあり、前日のイベントチェック
        if (shibokouDataFilterList.isNotEmpty()) {
            // 現在の日付より前に開始するイベント
            var preList = shibokouDataFilterList.filter { it.start < currentEventDate }
            // 開始日が最も早いイベント
            var preStartDate = preList.minByOrNull { it.start }

            // Walks back one day at a time, from the day before currentEventDate down to the
            // earliest start among events that start earlier, and returns the first day
            // getUnivRespList finds events for. The walk ends at that earliest start at the
            // latest, because that day lists its own event. Without earlier events the result is
            // empty. Every step overwrites list_univ.
            if (preStartDate != null && (preStartDate.start.isNotBlank())) {
                // 1日ずつ遡ってイベントのある日を探す
                while (specifiedDay >= preStartDate.start) {
                    // 該当日のイベントリスト
                    val list_univ_item = getUnivRespList(specifiedDay)
                    if (!list_univ_item.isNullOrEmpty()) {
                        preEventDate = specifiedDay
                        break
                    } else {
                        preEventDate = specifiedDay
                        specifiedDay = currentDate.getSpecifiedDayBefore(specifiedDay)
                    }
                }
            }
        }

        return preEventDate
    }

    /**
     * Finds the nearest later day with events. The bound is the later of the greatest start and
     * the greatest end, and each day after currentEventDate up to it is checked with
     * getUnivRespList, which overwrites list_univ. The result is empty when the bound is not after
     * currentEventDate or no day in range has events.
     */
    private fun getNextEventDate(currentEventDate: String): String {
        // 現在の日を取得
        val currentDate = Date()
        // 翌日から進める
        var specifiedDay = currentDate.getSpecifiedDayAfter(currentEventDate)

        // 次のイベント日付
        var nextEventDate = ""

        // イベントあり、次の日のイベントチェック
        if (shibokouDataFilterList.isNotEmpty()) {
            // 開始日が最も遅いイベント
            val nextStartDate = shibokouDataFilterList.maxByOrNull { it.start }
            // 終了日が最も遅いイベント
            val nextEndDate = shibokouDataFilterList.maxByOrNull { it.end }

            // WEB実施で終了日がない場合、年度末の3月31日を終了日にする
            if (nextEndDate != null && nextEndDate.eventType == "210" && nextEndDate.end.isNullOrBlank()) {
                // A blank end can be the greatest only when every event's end is blank. The WEB
                // event then gets the fiscal-year end written into its own end field, the same way
                // getEndDate computes it.
                var startYear = (nextEndDate.start).substring(0, 4)
                var startMonth = (nextEndDate.start).substring(5, 7)
                var endYear = ""
                if (startMonth >= "04") {
                    endYear = (startYear.toInt() + 1).toString()
                } else {
                    endYear = startYear
                }
                var endDate = endYear + "-03-31"
                nextEndDate.end = endDate
            }

            var nextDate: String? = ""
            // 開始日時と終了日を比較
            if (nextStartDate != null && nextEndDate != null) {
                // Example: a greatest start of Y-05-01 and a greatest end of Y-07-31 give a bound
                // of Y-07-31.
                nextDate =
                    if (nextStartDate?.start!! >= nextEndDate?.end!!) nextStartDate?.start!! else nextEndDate?.end!!
            } else if (nextStartDate != null) {
                nextDate = nextStartDate?.start!!
            } else if (nextEndDate != null) {
                nextDate = nextEndDate?.end!!
            }

            // 最後のイベント日が当日より後の場合
            if (nextDate != null && (nextDate.isNotBlank())) {
                // The text comparison works because both values are yyyy-MM-dd.
                if (nextDate > currentEventDate) {
                    // 1日ずつ進めてイベントのある日を探す
                    while (specifiedDay <= nextDate) {
                        // 該当日のイベントリスト
                        val list_univ_item = getUnivRespList(specifiedDay)
                        if (!list_univ_item.isNullOrEmpty()) {
                            nextEventDate = specifiedDay
                            break
                        } else {
                            nextEventDate = ""
                            specifiedDay = currentDate.getSpecifiedDayAfter(specifiedDay)
                        }
                    }
                }
            }
        }

        return nextEventDate
    }

    // 書類をリクエストし始め
    private fun getShiRyoList(publishPlace: String) {
        // respShiryoXml receives the document list and passes it to checkShiroResult.
        DaigakuRequestShiryou(
            respShiryoXml, null, publishPlace
        ).execute()
    }

    // 書類チェック
    private fun checkShiroResult(shiryos: Shiryos, univCode: String) {
        // クッキーから取り寄せ済みリストを取得
        val shiroHeadCookie = WebCookie.getCookie("manabi-shiryolist")
        val shiryoSenmonHeadCookie = WebCookie.getCookie("manabi-sg-shiryolist")
        val isSenmon = isUnivCdSenmon(univCode)
        // Cookie values hold entries joined by "_". An empty cookie still splits into one element
        // and counts as one.
        val shiroList = shiroHeadCookie.split("_")
        val shiryoSenmonList = shiryoSenmonHeadCookie.split("_")

        var message = ""
        if (shiryos.status == "SYSTEMERROR") {
            message =
                "パンフ・願書取り寄せデータが取得できませんでした。\nお手数をおかけしますが、再度お試しください。"
        } else {
            // A blank status or an empty document list means there is nothing to request.
            if (shiryos.status.isNullOrBlank() || shiryos.shiryoList.isEmpty()) {
                message = "パンフ・願書取り寄せリストに追加できませんでした。\n該当のパンフ・願書がありません。"
            } else {
                //　書類はあった場合、書類の件数をチェック
                val socketTotal =
                    shiryos.shiryoList.size + shiroList.size + shiryoSenmonList.size
                // クッキーにあるものと加わったデータの合計
                if (socketTotal > 100) {
                    // The limit check adds the requested documents to both cookie lists; for
                    // example, 3 + 60 + 40 = 103 is over 100 and blocks the request.
                    message =
                        "取り寄せ可能な数を超えています。\nお手数をおかけしますが、大学を指定し直して、再度お試しください。"
                } else {
                    // Only the cookie for the code's kind is searched for "univCode|shiryoCode",
                    // and one match marks the whole request as already added.
                    val cookieHeader = if (isSenmon) shiryoSenmonHeadCookie else shiroHeadCookie

                    var isExistCookie = false
                    shiryos.shiryoList.forEach { shirodata ->
                        if (cookieHeader.contains(shiryos.univCode + "|" + shirodata.shiryoCode)) {
                            isExistCookie = true
                            return@forEach
                        }
                    }
                    // クッキーにはすでにあること
                    if (isExistCookie) {
                        message = "パンフ・願書はすでに取り寄せリストに追加済みです。"
                    }
                }
            }
        }

        // Any message stops the flow here; only an empty message sends the documents.
        if (message.isNotBlank()) {
            androidx.appcompat.app.AlertDialog.Builder(this).setTitle("確認").setMessage(message).setCancelable(false)
                .setPositiveButton("OK") { dialog, which ->
                }.create().show()
        } else {
            addShiRyoCar(shiryos, univCode)
        }
    }

    private fun addShiRyoCar(shiryos: Shiryos, univCode: String) {
        // 書類を取り寄せリストに追加
        val size = shiryos.shiryoList.size
        if (size != 0) {
            // Builds univCode,shiryoCode pairs joined by "_", so codes A and B for university U
            // give "U,A_U,B". An empty list sends nothing.
            var paraJson = ""

            for (i in 0 until size) {
                paraJson += if (i != shiryos.shiryoList.size - 1) {
                    shiryos.univCode + "," + shiryos.shiryoList[i].shiryoCode + "_"
                } else {
                    shiryos.univCode + "," + shiryos.shiryoList[i].shiryoCode
                }
            }

            // respAddShiryoCar passes the returned status to checkAddShiRyoResult.
            DaigakuSendShiryou(respAddShiryoCar, null, paraJson, univCode).execute()
        }
    }

    private fun refreshManabiShiRyoList(clickbtnUnivCd: String) {
        // ログイン情報を取得
        val loginId = appStorage().getLoginId()
        // Logs in again with the stored id and password; handleSuccess then copies the fresh
        // request-list cookie before opening the list page.
        val loginPass = appStorage().loadPassword()
        val reqLogin = RequestLogin(object : RequestCallback {
            override fun response(base: BaseRequest) {
                if (base.success) {
                    handleSuccess(base as RequestLogin, clickbtnUnivCd)
                } else {
                    handleFailed(base as RequestLogin)
                }
            }
        }, loginId, loginPass, this)

        reqLogin.execute()
    }

    fun handleSuccess(req: RequestLogin, clickbtnUnivCd: String) {
        // 専門学校・それ以外で書類のクッキーを書き替え
        val cookieManager = CookieManager.getInstance()
        // setAcceptCookie(true) makes the WebView cookie store accept the copied values.
        cookieManager.setAcceptCookie(true)

        // Copies from the login response only the request-list cookie for the clicked code's kind.
        // flush then writes the cookie store out before the list page loads.
        for (cookie in req.cookieHandler.cookieStore) {
            if (!isUnivCdSenmon(clickbtnUnivCd)) {
                if (cookie.name == "manabi-shiryolist") {
                    cookieManager.setCookie(
                        "shiryo-portal.example",
                        "manabi-shiryolist=" + cookie.value + "; domain=shiryo-portal.example; path=/"
                    )
                }
            } else {
                if (cookie.name == "manabi-sg-shiryolist") {
                    cookieManager.setCookie(
                        "shiryo-portal.example",
                        "manabi-sg-shiryolist=" + cookie.value + "; domain=shiryo-portal.example; path=/"
                    )
                }
            }
        }

        cookieManager.flush()

        // 取り寄せリスト画面を開く
        Common.openManabiIn("shiryo/gutapp/s/crt/cartContents.do", this)
    }

    fun handleFailed(req: RequestLogin) {
        // Each known failure reason gets its own message; any other reason gets a general login
        // failure alert.
        when (req.failedReason) {
            FailedReason.NotMatch -> Common.alert(
                this, "利用開始手続きが完了していないか、ログインIDまたはパスワードが正しくありません。\n\nご確認のうえ、もう一度お試しください", "ログイン失敗"
            )

            FailedReason.NetError -> Common.alert(
                this, "ネットワーク環境をご確認の上、もう一度お試しください", "通信エラー"
            )

            FailedReason.AccountLock -> Common.alert(
                this, "アカウントがロックされています。２４時間後に再度お試しください。", "アカウントロック"
            )

            else -> Common.alert(this, "ログイン失敗")
        }
    }

    /**
     * 期限切れのプッシュデータを削除して並び替える
     */
    private fun pushDataBatch() {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // Today's date, compared as text with each pushDateStr.
        val curDate = sdf.format(System.currentTimeMillis())

        val pushList = appStorage().getCalendarPush()
        val list = ArrayList<CalendarPushPageInfo>()

        // Keeps pushes dated today or later and saves them sorted by date, so old entries
        // disappear each time the screen is created.
        val results = pushList.filter { it.pushDateStr.compareTo(curDate) >= 0 }
        list.addAll(results)

        if (list.size > 1) {
            list.sortBy { it.pushDateStr }
        }

        appStorage().setCalendarPush(list)
    }

    private fun isFromMain(className: String): Boolean {
        val activityManager =
            this.getSystemService(ACTIVITY_SERVICE) as ActivityManager

        // Checks each app task's root activity against the class name. taskInfo.baseActivity needs
        // API 23, so older devices always get false.
        for (task in activityManager.appTasks) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (task.taskInfo.baseActivity?.className == className) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * 該当日の日程エラーを取得
     */
    private fun getErrList(targetDate: String): List<Int> {
        // Codes follow eventErrorList: 0 when successionUnivList has an entry for the date, 1 for
        // duplicateUnivList and 2 for firstUnivList. Each code is added at most once, in that
        // order.
        var list = arrayListOf<Int>()

        if (!calendarResponse?.calendar?.successionUnivList.isNullOrEmpty()) {
            var mList = calendarResponse?.calendar?.successionUnivList!!.filter { it.targetDate == targetDate }
            if (mList.isNotEmpty()) {
                list.add(0)
            }
        }

        if (!calendarResponse?.calendar?.duplicateUnivList.isNullOrEmpty()) {
            var mList = calendarResponse?.calendar?.duplicateUnivList!!.filter { it.targetDate == targetDate }
            if (mList.isNotEmpty()) {
                list.add(1)
            }
        }

        if (!calendarResponse?.calendar?.firstUnivList.isNullOrEmpty()) {
            var mList = calendarResponse?.calendar?.firstUnivList?.filter { it.targetDate == targetDate }
            if (mList!!.isNotEmpty()) {
                list.add(2)
            }
        }

        return list
    }

    /**
     * 志望校絞り込みフィルター展開
     */
    private fun initShibokouFilterSpinner() {
        // Rows show each label; the selected key is drawn in blue with a check icon.
        val adapter: BaseAdapter = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val keyName = shibokouFilterList[position]
                val v: View =
                    layoutInflater.inflate(R.layout.daigaku_sort_key_item, parent, false)
                v.findViewById<TextView>(R.id.tv_sort_key).text = keyName
                if (selectedFilterKey == position) {
                    v.findViewById<TextView>(R.id.tv_sort_key).setTextColor(Color.parseColor("#0091d7"))
                    v.findViewById<ImageView>(R.id.iv_selected_key).visibility = View.VISIBLE
                } else {
                    v.findViewById<TextView>(R.id.tv_sort_key)
                        .setTextColor(ContextCompat.getColor(this@CalendarActivity, R.color.colorText))
                    v.findViewById<ImageView>(R.id.iv_selected_key).visibility = View.INVISIBLE
                }

                return v
            }

            override fun getItem(position: Int): Any {
                return shibokouFilterList[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return shibokouFilterList.size
            }
        }

        // The rows read selectedFilterKey, so a change appears the next time the dropdown is
        // drawn.
        findViewById<Spinner>(R.id.sp_shibokou_filter)?.adapter = adapter
        // 変更イベント
        findViewById<Spinner>(R.id.sp_shibokou_filter)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // 初回はデフォルト選択にする
                    if (selectedFilterKey == -1) {
                        // The spinner reports a selection when it is first set up. While the key
                        // is still -1, that selection is taken as the default and nothing reloads.
                        selectedFilterKey = 0
                    } else {
                        // Later selections update the label, store the key and reload calendar
                        // data, which reaches initCalendar through the history callback.
                        val keyName = parent?.selectedItem as String
                        // スピンナーの表示変更
                        findViewById<TextView>(R.id.tv_shibokou_filter).text = keyName
                        // 選択中のキー
                        selectedFilterKey = position
                        // カレンダー情報を再取得
                        loadCalendarInfo()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        // touch イベント
        findViewById<Spinner>(R.id.sp_shibokou_filter)?.setOnTouchListener { v, event ->
            // 同じ項目を再選択しても選択イベントが発生するようにする
            try {
                // Resetting AdapterView's private mOldSelectedPosition by reflection makes
                // choosing the current item fire onItemSelected again. Any failure is only
                // printed.
                val field: Field = AdapterView::class.java.getDeclaredField("mOldSelectedPosition")
                field.setAccessible(true)
                field.setInt(findViewById<Spinner>(R.id.sp_shibokou_filter), AdapterView.INVALID_POSITION)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Returning false lets the Spinner handle the touch as usual.
            false
        }
    }

    private fun handleWebCookieExpires() {
        // With auto login the refresh login screen opens, and with SNS auto login the login screen
        // opens with isFromMyPageExpires. Otherwise logout runs and the home screen opens
        // afterwards.
        if (appStorage().getAutoLogin()) {
            val intent = Intent(this, RefreshLoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
        } else if (appStorage().getSnsAutoLogin()) {
            val intent = Intent(this, LoginActivity::class.java).apply {
                putExtra("isFromMyPageExpires", true)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
        } else {
            logout {
                val intent = Intent(this, HomeBottomBaseActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                startActivity(intent)
            }
        }
    }
}
