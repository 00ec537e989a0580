/*
 * Builds a one-month list of open-campus events from a chain of three requests, then redraws it
 * locally as the user moves between months. onCreate reads the target year-month from the app
 * context and calls loadCalendarInfo. Its callback always goes on to the reserved-history request,
 * whose callback matches history entries against calendar events and collects university codes. If
 * any codes were collected, a university-info request runs before initView; otherwise initView
 * runs at once. The callbacks share calendarResponse, openCaumpusHistoryList, univCdList,
 * univInfoList and the two error flags, which initView reads; the previous and next buttons only
 * change currentDate and call initView again, with no new request.
 */
package jp.co.norvivel.manabi.calendar

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.logger.Logger

import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.time.YearMonth
import java.util.Calendar
import java.util.Locale

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.model.CalendarEventInfo
import jp.co.norvivel.manabi.calendar.model.Event
import jp.co.norvivel.manabi.calendar.model.EventOcEntryHistListItem
import jp.co.norvivel.manabi.calendar.model.EventReserveHistMngQueryParams
import jp.co.norvivel.manabi.calendar.model.UnivInfoItem
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.home.LoginActivity
import jp.co.norvivel.manabi.home.RefreshLoginActivity
import jp.co.norvivel.manabi.home.SASSI
import jp.co.norvivel.manabi.home.logout

class CalendarScheduleActivity : ManabiBaseActivity() {

    /**
     * Stays null when the calendar request fails; every reader goes through safe calls, so a
     * missing calendar just contributes no calendar events.
     */
    private var calendarResponse: CalendarEventInfo? = null

    /**
     * Read by fixed positions: characters 0–4 as the year and 5–7 as the two-digit month, so it
     * must keep the yyyy-MM-dd shape, which getCalendarCampusDate preserves when it shifts months.
     */
    private var currentDate = ""  // カレンダーキャンパススケジュール表示対象年月
    /**
     * Rebuilt on every initView call from the history entries that did not match a calendar event.
     */
    private var openCaumpusShowList = mutableListOf<Event>() // 画面表示用（カレンダーに紐づいていない招待スケジュール）

    /**
     * Replaced only when the history response has result code "0"; the isCalendarEvent flags set
     * during matching are what initView uses to split it.
     */
    private var openCaumpusHistoryList = listOf<EventOcEntryHistListItem>()
    /**
     * Entries are added only when not already present and not blank; the list is passed to the
     * university-info request.
     */
    private val univCdList  = mutableListOf<String>() // 大学コードリスト
    /**
     * Remains empty unless the university-info response has result code "0" and a non-empty list;
     * initView joins it to events by univCode.
     */
    private var univInfoList = listOf<UnivInfoItem>() // 詳細情報

    /**
     * Both flags are reset in loadCalendarInfo before each request chain, and initView reads them
     * to choose between the dialog and the banner.
     */
    private var calendarApiErrFlg = false         //カレンダー情報取得APIでエラー発生有無
    private var opencampusApiErrFlg = false       //オープンキャンパス情報取得APIでエラー発生有無
    /**
     * Index 0 is the calendar failure text and index 1 the open-campus failure text; initView
     * relies on this order.
     */
    private val calendarApiErrorTextList = listOf<String>(
        "カレンダー情報が取得できませんでした。志望校の入試日程やオープンキャンパス日程、模試に関する日程は表示されません。",
        "予約済みオープンキャンパス情報が取得できませんでした。予約済みのオープンキャンパスがあっても表示されません。"
    )

    private var campusScheduleListAdapter: CalendarCampusScheduleListAdapter? = null

    /**
     * カレンダー情報取得リクエスト用レスポンス
     */
    private val respCalendarInfo = object : RequestCallback {
        // A calendar failure only sets the flag and leaves calendarResponse as it was; in both
        // cases the chain goes on to the history request, so one failure never stops the screen.
        override fun response(base: BaseRequest) {

            if(!base.success) {
                Logger.e("get calendar info failed")
                calendarApiErrFlg = true
            } else {
                // The cast holds because this callback is passed only to CalendarInfo in
                // loadCalendarInfo.
                calendarResponse = (base as CalendarInfo).calendarEventInfo
            }
            //参加予約済みオープンキャンパス情報リクエスト
            loadOpenCaumpusHistoryInfo()

        }
    }

    /**
     * 参加予約済みオープンキャンパス情報取得リクエスト用レスポンス
     */
    private val openCaumpusHistoryRespInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // The cast holds because this callback is passed only to OpenCaumpusHistoryInfo.
            val resp = base as OpenCaumpusHistoryInfo

            // 全画面のプログレスバーを消す
            findViewById<FrameLayout>(R.id.calendar_schedule_progressbar).visibility = View.GONE

            // A 302 response is handled as an expired web session: the user is sent elsewhere and
            // no view is built.
            if (resp.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                handleWebCookieExpires()
            }
            else if (resp.success) {

                openCaumpusShowList = mutableListOf<Event>()

                //結果コードが正常の場合
                if (resp.eventReserveHistMngResponse.header.resultCode == "0") {
                    // Only result code "0" replaces the history and runs the matching; any other
                    // code skips to the university-code check with the previous history left in
                    // place.
                    openCaumpusHistoryList = resp.eventReserveHistMngResponse.eventOcEntryHistList.toList().let {
                        removeSameOpenCampusEvent(
                            it
                        )
                    }

                    // Entries with a blank start date or a webScheduleFlg other than "1" are
                    // dropped here, so they are neither matched nor shown.
                    openCaumpusHistoryList =
                        openCaumpusHistoryList.filter { !it.openStartDate.isNullOrBlank() && it.webScheduleFlg == "1" }

                    // カレンダーAPIのイベント情報と参加予約済みOC情報のマージ
                    if (openCaumpusHistoryList.isNotEmpty()) {
                        // Each history entry is compared with every qualifying calendar event, and
                        // the university codes gathered come from the history side, whether or not
                        // the entry matched.
                        openCaumpusHistoryList.forEach { openCaumpusHistory ->

                            // カレンダー情報がnullではない場合
                            val calendarEvents = calendarResponse?.calendar?.events
                            // Uses the same filter as calendarEventsWithOC in initView, so the
                            // joinFlg copied here lands on the very events that get displayed.
                            val calendarEventsWithRsv = if (calendarResponse != null && calendarEvents != null) {
                                calendarEvents.filter { !it.start.isNullOrBlank() && it.eventType == "210" && it.eventSubType == "open_campus:scheduled"  }
                            } else {
                                null
                            }

                            calendarEventsWithRsv?.let {
                                if (it.isNotEmpty()) {
                                    it.forEach { calendarEvent ->
                                        val openStartDateStr = calendarEvent.start.replace("-", "")
                                        val openEndDateStr = calendarEvent.end.replace("-", "")

                                        //予約済みオープンキャンパス情報の開催期間がカレンダー情報の開催期間と合致している場合
                                        if (openCaumpusHistory.univCd == calendarEvent.univCd &&
                                            openCaumpusHistory.openStartDate == openStartDateStr &&
                                            openCaumpusHistory.openEndDate == openEndDateStr) {
                                            //カレンダーに情報を存在する
                                            openCaumpusHistory.isCalendarEvent = true

                                            //以下、カレンダー情報と参加予約済みオープンキャンパス情報両方とも存在する場合
                                            // 専門学校の場合
                                            if (isUnivCdSenmon(openCaumpusHistory.univCd)) {
                                                // For codes accepted by isUnivCdSenmon, joinFlg is
                                                // copied with no further check; the other branch
                                                // also checks webScheduleFlg and eventType.
                                                calendarEvent.joinFlg = openCaumpusHistory.joinFlg
                                            }
                                            // 専門学校ではない場合
                                            else {
                                                if (openCaumpusHistory.webScheduleFlg == "1" &&
                                                    calendarEvent.eventType == "210") {
                                                    calendarEvent.joinFlg = openCaumpusHistory.joinFlg
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            //大学リスト
                            if (!univCdList.contains(openCaumpusHistory.univCd) && openCaumpusHistory.univCd.isNotBlank()) {
                                // Collects the code of every surviving history entry, matched or
                                // not.
                                univCdList.add(openCaumpusHistory.univCd)
                            }
                        }
                    }
                    //参加予約済みオープンキャンパス情報が存在しない場合
                    else {
                        // With no history entries left after filtering, the university codes come
                        // from all calendar events, not only the open-campus ones.
                        calendarResponse?.let {
                            it.calendar?.events?.let { events ->
                                if (events.isNotEmpty()) {
                                    calendarResponse?.calendar?.events.let { calendarEntryList ->
                                        //大学リスト
                                        calendarEntryList!!.forEach { calendarEvent ->
                                            if (!univCdList.contains(calendarEvent.univCd) && calendarEvent.univCd.isNotBlank()) {
                                                univCdList.add(calendarEvent.univCd)
                                            }
                                        }
                                    }

                                }
                            }
                        }

                    }

                }

                // The university-info request runs only when at least one code was collected;
                // otherwise the view is built with whatever univInfoList already holds.
                if (univCdList.isNotEmpty()) {
                    // 入試情報取得API
                    loadUnivInfoExistInfo()
                } else {
                    initView()
                }

            } else {
                // After a failed history request no university-info request is made, even if the
                // calendar had events; initView shows the calendar data alone.
                opencampusApiErrFlg = true

                initView()
            }

        }
    }

    /**
     * 入試情報取得リクエスト用レスポンス
     */
    private val univExistInfosRespInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {

            // 全画面のプログレスバーを消す
            findViewById<FrameLayout>(R.id.calendar_schedule_progressbar).visibility = View.GONE
            val univResp = base as UnivInfoExistInfo
            if (!univResp.success) {
                Logger.e("get univExistInfo failed")
                // Failure here shows the blocking dialog and initView is not called.
                showSystemErrorDialog()
            } else {
                // A result code other than "0" still builds the view, just without university
                // details.
                if (univResp.resultCode == "0") {
                    if (univResp.univExistInfo?.univInfo != null && univResp.univExistInfo?.univInfo!!.isNotEmpty()) {
                        univInfoList = univResp.univExistInfo?.univInfo!!.toList()
                    }
                }
                initView()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_schedule)
        currentDate = appContext().calendarCurrentDate ?: ""

        // A blank date leaves the screen without a title, listeners or requests.
        if (currentDate.isBlank()) return

        //現在の年月の取得
        val currentYear = currentDate.substring(0, 4)
        // toInt drops a leading zero, so month "03" is shown as "3月".
        val currentMonth = currentDate.substring(5, 7).toInt()

        val tvTitleYear: TextView? = findViewById(R.id.tv_titleYear)
        tvTitleYear?.text = "${currentYear}年"
        val tvTitleMonth: TextView? = findViewById(R.id.tv_titleMonth)
        tvTitleMonth?.text = "${currentMonth}月"

        // Listeners are registered before the request chain starts.
        initListener()
        //カレンダー情報リクエスト
        loadCalendarInfo()
    }

    /**
     * ビュー初期化
     */
    private fun initView() {

        // Runs at the end of the request chain and on every month change, using only the cached
        // fields.
        if (currentDate.isBlank()) return
        //現在の年月の取得
        val currentYear = currentDate.substring(0, 4)
        val currentMonth = currentDate.substring(5, 7).toInt()

        val tvTitleYear: TextView? = findViewById(R.id.tv_titleYear)
        tvTitleYear?.text = "${currentYear}年"
        val tvTitleMonth: TextView? = findViewById(R.id.tv_titleMonth)
        tvTitleMonth?.text = "${currentMonth}月"

        // カレンダーイベントリスト
        val calendarEventList = mutableListOf<Event>()

        // カレンダー情報がある場合OC情報をmergeし、カレンダーイベントリストを生成
        val calendarEvents = calendarResponse?.calendar?.events
        // Keeps only calendar events with a start date, event type "210" and sub-type
        // "open_campus:scheduled"; other calendar events are never listed.
        val calendarEventsWithOC = calendarEvents?.toMutableList()
            ?.filter { !it.start.isNullOrBlank() && it.eventType == "210" && it.eventSubType == "open_campus:scheduled"  }
        calendarEventsWithOC?.let { calendarEventList.addAll(it) }

        // 参加予約済みオープンキャンパス情報から画面表示用リスト（カレンダーに紐づいていない招待スケジュール）を取得し、カレンダーイベントリストに追加
        val filteredHistory = openCaumpusHistoryList.filter {
            // Matched entries are already represented by their calendar event, so only unmatched
            // ones are converted.
            !it.isCalendarEvent
        }
        // Reset on each call so that switching months does not pile up converted events.
        openCaumpusShowList = mutableListOf() //初期化処理
        if (filteredHistory.isNotEmpty()) {
            filteredHistory.forEach { openCaumpusHistory ->
                val openCaumpusEvent = openCampusEventToCalendarEvent(openCaumpusHistory)

                openCaumpusShowList.add(openCaumpusEvent)
            }

        }
        calendarEventList.addAll(openCaumpusShowList)

        // カレンダーイベントリスト異常値補完及び入試情報マージ
        if (calendarEventList.isNotEmpty()) {
            // These are the same Event objects held in calendarResponse (filter copies the list,
            // not its elements), so the filled end dates and senmonInfo stay on them for later
            // calls.
            calendarEventList.forEach { event ->
                //オープンキャンパス開催日の終了日が空の場合、開始日と同じ日時とする
                if (event.eventType == "210" && !event.start.isNullOrBlank() && event.end.isNullOrBlank()) {
                    // An open-campus event with no end date gets one from getEndDate, so the month
                    // filter and the sort have an end value to compare.
                    event.end = getEndDate(event.start)
                }

                //大学情報詳細をcalendarデータと紐づけ
                if (!event.univCd.isNullOrBlank() && (event.isOpencampusEventFlg || isUnivCdSenmon(event.univCd))) {
                    // If univInfoList holds the same code twice, the later entry wins.
                    univInfoList.forEach { univ ->
                        if (event.univCd == univ.univCode) {
                            event.senmonInfo = univ
                        }
                    }
                }
            }
        }

        // 該当月のカレンダーイベントを取得
        val monthEventList = getCampusScheduleListByMonth(calendarEventList.toList())
        // An empty month shows the no-data label and hides the list.
        if (monthEventList.isEmpty()) {
            val tvNoData: TextView? = findViewById(R.id.tv_calendar_schedule_nodata)
            tvNoData?.visibility = View.VISIBLE
            val rvCampusScheduleList: RecyclerView? = findViewById(R.id.rv_calendar_schedule_list)
            rvCampusScheduleList?.visibility = View.GONE
        } else {
            //既存予定なし Label非表示
            val tvNoData: TextView? = findViewById(R.id.tv_calendar_schedule_nodata)
            tvNoData?.visibility = View.GONE

            //Recyclerviewにデータを表示
            val rvCampusScheduleList: RecyclerView? = findViewById(R.id.rv_calendar_schedule_list)
            rvCampusScheduleList?.visibility = View.VISIBLE

            val rvCampusScheduleListTmp: RecyclerView? = findViewById(R.id.rv_calendar_schedule_list)
            // A new layout manager and adapter are set on each call that has events, replacing
            // those from the previous month.
            rvCampusScheduleListTmp?.layoutManager = LinearLayoutManager(this)
            campusScheduleListAdapter = CalendarCampusScheduleListAdapter(monthEventList, this)
            val rvCampusScheduleListTmp2: RecyclerView? = findViewById(R.id.rv_calendar_schedule_list)
            rvCampusScheduleListTmp2?.adapter = campusScheduleListAdapter
        }

        //ERROR表示制御
        findViewById<LinearLayout>(R.id.ll_calendar_api_error_alert_group).visibility = View.GONE

        // Both failures give the blocking dialog; otherwise the banner hidden just above is shown
        // again for whichever single API failed, so at most one text is ever set.
        if (opencampusApiErrFlg && calendarApiErrFlg) {
            showSystemErrorDialog()
        } else {
            if (calendarApiErrFlg) {
                findViewById<LinearLayout>(R.id.ll_calendar_api_error_alert_group).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_calendar_api_error_alert).text =
                    calendarApiErrorTextList[0]
            }
            if (opencampusApiErrFlg) {
                findViewById<LinearLayout>(R.id.ll_calendar_api_error_alert_group).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_calendar_api_error_alert).text =
                    calendarApiErrorTextList[1]
            }
        }

    }

    /**
     * イベントリスナー登録
     */
    private fun initListener() {
        // 戻るボタン
        val ivNavBack: ImageView? = findViewById(R.id.iv_nav_back)
        // The back button goes through the dispatcher, so it behaves like the system back action.
        ivNavBack?.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        //前月ボタン
        val ivCalendarSchedulePrevButton: ImageView? = findViewById(R.id.iv_calendar_schedule_prevButton)
        ivCalendarSchedulePrevButton?.setOnClickListener {
            // Calendar.add carries the year over, so one month back from month 1 gives month 12 of
            // the previous year.
            currentDate = getCalendarCampusDate(currentDate, -1)
            initView()
        }

        //次月ボタン
        val ivCalendarScheduleNextButton: ImageView? = findViewById(R.id.iv_calendar_schedule_nextButton)
        ivCalendarScheduleNextButton?.setOnClickListener {
            currentDate = getCalendarCampusDate(currentDate, 1)
            initView()
        }
    }



    /**
     * 該当月のカレンダーイベントを取得
     */
    private fun getCampusScheduleListByMonth(calendarAllList: List<Event>): MutableList<Event> {
        // Collects the events that touch the displayed month and returns them sorted.
        val monthstr = mutableListOf<Event>()

        if (calendarAllList.isNotEmpty()) {
            //現在の年月の取得
            val currentYear = currentDate.substring(0, 4)
            val currentMonth = currentDate.substring(5, 7)

            // An event is included if its start or end contains yyyy-MM, or if it starts before
            // the first day and ends after the last day. For month 03, an event running from month
            // 02 to month 04 is caught only by the second test. These string comparisons order
            // correctly only because both sides are in yyyy-MM-dd form.
            val monthParam = "${currentYear}-${currentMonth}"

            //Determine start date and end date of the month
            val yearMonth = YearMonth.of(currentYear.toInt(), currentMonth.toInt())
            val startDateOfTheMonth = yearMonth.atDay(1)  //First date of the month
            val endDateOfTheMonth = yearMonth.atEndOfMonth()  //Last date of the month

            calendarAllList.forEach {
                if (it.start.contains(monthParam) || it.end.contains(monthParam)) {
                    monthstr.add(it)
                }
                if (it.start < startDateOfTheMonth.toString() && it.end > endDateOfTheMonth.toString()) {
                    monthstr.add(it)
                }
            }

            // 日付で昇順ソート（同じ場合大学コードで昇順ソート）
            if (monthstr.isNotEmpty() && monthstr.size > 1) {
                // Sorted by start string in ascending order, with ties broken by univCd.
                monthstr.sortWith() { o1, o2  ->
                    val startDate = if (o1.start.compareTo(o2.start) == 0) {
                        o1.univCd.compareTo(o2.univCd)
                    } else {
                        o1.start.compareTo(o2.start)
                    }

                    startDate
                }
            }
        }

        return monthstr
    }

    /**
     * カレンダー情報リクエスト
     */
    private fun loadCalendarInfo() {
        //全画面プログレス表示
        findViewById<FrameLayout>(R.id.calendar_schedule_progressbar).visibility = View.VISIBLE

        // Cleared before a new chain so that errors from an earlier load do not carry over.
        calendarApiErrFlg = false     //カレンダー情報取得APIでエラー発生有無
        opencampusApiErrFlg = false   //オープンキャンパス情報取得APIでエラー発生有無

        // First step of the chain; its callback always issues the history request.
        CalendarInfo(respCalendarInfo, this).execute()
    }

    /**
     * 参加予約済みオープンキャンパス情報リクエスト
     */
    private fun loadOpenCaumpusHistoryInfo() {
        // Fixed query values are sent with every history request.
        val param = EventReserveHistMngQueryParams().apply {
            sassiId = SASSI
            transFrom = "1"
            selectFrom = "1"
            selectTo = ""
            sortItem = "entryNo"
            sortKbn = "2"
        }

        // Its result is handled by openCaumpusHistoryRespInfo.
        OpenCaumpusHistoryInfo(openCaumpusHistoryRespInfo,null ,param).execute()
    }

    /**
     * 入試情報リクエスト
     */
    private fun loadUnivInfoExistInfo() {
        // Passes the live univCdList collected by the history callback.
        UnivInfoExistInfo(univExistInfosRespInfo, univCdList, this).execute()
    }

    /**
     * カレンダー表示用対象年月を計算
     *  @param currentDate,addMonth 現在のカレンダー表示対象年月と、前月/次月（次月：＋１、前月：－１タイプ）
     */
    private fun getCalendarCampusDate(currentDate: String, addMonth: Int): String {
        // A blank date returns blank, so initView then returns early.
        if (currentDate.isBlank()) return ""

        val c: Calendar = Calendar.getInstance()
        // Calendar.add clamps the day, so day 31 moved into a 30-day month becomes day 30; the day
        // is never displayed, and only the year and month positions are read.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        c.time = sdf.parse(currentDate)
        val sf = SimpleDateFormat("yyyy-MM-dd")
        c.add(Calendar.MONTH, addMonth)
        return sf.format(c.time)
    }

    // システムエラーダイアログ
    private fun showSystemErrorDialog() {

        // The dialog cannot be cancelled; OK is the only way out, and it closes the activity.
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("画面表示エラー")
        builder.setMessage(
            "画面を読み込めませんでした。"
                    + "しばらく時間をおいて再アクセスしてください。"
                    + "解決しない場合は、もう一度しなおしてください。"
        )
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, which ->

            super.onBackPressed()
            finish()
        }
        builder.create().show()

    }

    // -------
    //  リダイレクト制御
    // -------
    private fun handleWebCookieExpires() {
        // Tries in order: auto login goes to RefreshLoginActivity, SNS auto login goes to
        // LoginActivity with the isFromMyPageExpires extra, and otherwise the user is logged out
        // and sent home. Each path starts its activity with NEW_TASK and CLEAR_TOP.
        if (appStorage().getAutoLogin()) {
            val intent = Intent(this@CalendarScheduleActivity, RefreshLoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } else if (appStorage().getSnsAutoLogin()) {
            val intent = Intent(this@CalendarScheduleActivity, LoginActivity::class.java)
            intent.putExtra("isFromMyPageExpires", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } else {
            logout {
                val intent = Intent(this@CalendarScheduleActivity, HomeBottomBaseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        }
    }

}
