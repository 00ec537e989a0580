/*
 * Shows study time as a bar chart for one week, one month or one April-to-March fiscal year,
 * optionally filtered by a subject picked in a spinner. Every change of tab, period or filter goes
 * through getStudySummary, which hides the content behind a wait overlay and starts
 * TaskGetStudySummaryForReport for the range built from the shared current* fields. On success,
 * getStudySummarySuccess stores the response, and initView rebuilds the headers, totals, per-bar
 * values and the visible chart from those fields before initListener attaches the click handlers.
 * Handlers therefore update the period fields and currentTab before calling getStudySummary. A
 * failed fetch ends in a dialog that closes the activity.
 */
package jp.co.norvivel.manabi.timer

import android.Manifest
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import aws.model.ResStudySummary
import aws.model.StudySummaryItem

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

import java.util.Calendar
import java.util.Formatter
import java.util.Locale

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.timer.model.ChartBase
import jp.co.norvivel.manabi.timer.model.ReportChartBase
import jp.co.norvivel.manabi.timer.model.ReportDataInfo
import jp.co.norvivel.manabi.timer.model.ReportXValueFormatter

import kotlinx.android.synthetic.clearFindViewByIdCache
import kotlinx.android.synthetic.main.fragment_timer_report.*

class TimerReportFragment : ChartBase(), SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener {
    // The chart currently shown. initBarChart points it at one of the three per-tab chart views,
    // and setData and the menu actions work on it.
    private var timer_report_chart: ReportChartBase? = null
    // The last successful response, read by initSummaryTotal and initReportDataList. It is null
    // until the first fetch succeeds.
    private var studySummary: ResStudySummary? = null
    private var fl_wait: FrameLayout? = null
    // Loaded once in onViewCreated and applied by initTypeface to the date and total text views.
    var typeFace: Typeface? = null

    // The selected tab: 0 is week, 1 is month and 2 is year. Each when block in this class
    // branches on it, and any other value makes those blocks do nothing.
    var currentTab: Int = 0
    // Stays 0 until initView finishes the first load, then becomes 1. The subject spinner only
    // starts a fetch once it is 1.
    var pageLoadFlg: Int = 0

    // Months in fiscal-year order, starting with April. The first nine belong to the starting
    // calendar year and the last three to the next one.
    private val monthList: ArrayList<String> = arrayListOf(
        "04",
        "05",
        "06",
        "07",
        "08",
        "09",
        "10",
        "11",
        "12",
        "01",
        "02",
        "03"
    )
    // Today as "yyyy-MM-dd", set once in initDateList.
    var currentDate: String = ""
    // The selected month as "yyyy-MM". updateCalendarFromMonth reads its year and month by fixed
    // offsets.
    var currentMonth: String = ""
    // The starting calendar year of the selected fiscal year, as a four-digit string.
    var currentYear: String = ""
    // Dates of the selected week. The first and last entries bound the query and fill the header.
    var currentWeekList: List<String> = listOf()
    // Dates of the selected month. setXAxis reads each entry's day from offset 8, so every entry
    // must be "yyyy-MM-dd".
    var currentMonthList: List<String> = listOf()
    // Twelve "yyyy-MM" strings for the selected fiscal year, rebuilt whenever currentYear changes.
    var currentYearList: MutableList<String> = mutableListOf()

    // One entry per bar, in x order, rebuilt from the current tab's date list after every
    // successful fetch.
    var reportChartDataList: MutableList<ReportDataInfo> = mutableListOf()

    private var timer_report_week_chart: ReportChartBase? = null
    private var timer_report_month_chart: ReportChartBase? = null
    private var timer_report_year_chart: ReportChartBase? = null

    // Spinner position of the subject filter. It is -1 until a selection is made, and
    // getFilterKyoukaId maps that to "all".
    var filterKyouka: Int = -1

    var fragmentView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_timer_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentView = view
        currentTab = 0
        tv_tab_week?.isSelected = true
        fl_wait = view.findViewById(R.id.fl_wait)
        typeFace = Typeface.createFromAsset(context?.assets, "fonts/Oswald-Medium.ttf")
        initTypeface()
        // Must run before getStudySummary, which reads currentWeekList for tab 0.
        initDateList()
        initFilterKyouka()
        // The first load. Listeners are attached only after a fetch succeeds, so taps before then
        // do nothing.
        getStudySummary()
    }

    // Handles the chart menu actions. The branches that use !! need a chart already assigned by a
    // completed load.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionToggleValues -> {
                val sets: List<IBarDataSet>? = timer_report_chart!!.data!!
                    .dataSets
                for (iSet in sets!!) {
                    val set = iSet
                    set.setDrawValues(!set.isDrawValuesEnabled)
                }
                timer_report_chart!!.invalidate()
            }
            R.id.actionToggleHighlight -> {
                timer_report_chart?.apply {
                    if (data != null) {
                        // Highlighting is toggled on the chart's data, so this branch does nothing
                        // while no data is set.
                        data.isHighlightEnabled = !data.isHighlightEnabled
                        invalidate()
                    }
                }
            }
            R.id.actionToggleAutoScaleMinMax -> {
                timer_report_chart?.apply {
                    isAutoScaleMinMaxEnabled = !isAutoScaleMinMaxEnabled
                    // notifyDataSetChanged makes the chart recompute its axes with the new
                    // auto-scale setting.
                    notifyDataSetChanged()
                }
            }

            R.id.actionSave -> {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    saveToGallery()
                } else {
                    requestStoragePermission(timer_report_chart)
                }
            }
            R.id.animateX -> {
                timer_report_chart?.animateX(3000)
            }
            R.id.animateY -> {
                timer_report_chart?.animateY(3000)
            }
            R.id.animateXY -> {
                timer_report_chart?.animateXY(3000, 3000)
            }
            R.id.viewGithub -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.data =
                    Uri.parse("https://github.com/PhilJay/MPAndroidChart/blob/master/MPChartExample/src/com/xxmassdeveloper/mpchartexample/ScatterChartActivity.java")
                startActivity(i)
            }
            R.id.actionTogglePinch -> {
                if (timer_report_chart!!.isPinchZoomEnabled)
                    timer_report_chart!!.setPinchZoom(false)
                else
                    timer_report_chart!!.setPinchZoom(true)

                timer_report_chart!!.invalidate()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun saveToGallery() {
        // Delegates to the ChartBase overload with the visible chart. The !! throws if no load has
        // assigned a chart yet.
        saveToGallery(timer_report_chart!!, "TimerReprotActivity")
    }

    // Only logs the selected bar's value, x index and data set index.
    override fun onValueSelected(e: Entry, h: Highlight) {
        Log.i(
            "VAL SELECTED",
            "Value: " + e.y + ", xIndex: " + e.x
                    + ", DataSet index: " + h.dataSetIndex
        )
    }

    override fun onNothingSelected() {}

    private fun initTypeface() {
        tv_timer_week_calendar_from_year?.typeface = typeFace
        tv_timer_week_calendar_from_month?.typeface = typeFace
        tv_timer_week_calendar_from_day?.typeface = typeFace
        tv_timer_week_calendar_to_month?.typeface = typeFace
        tv_timer_week_calendar_to_day?.typeface = typeFace
        tv_timer_month_calendar_year?.typeface = typeFace
        tv_timer_month_calendar_month?.typeface = typeFace
        tv_timer_year_calendar_year?.typeface = typeFace
        tv_total_hours?.typeface = typeFace
        tv_total_minutes?.typeface = typeFace
        tv_avg_hours?.typeface = typeFace
        tv_avg_minutes?.typeface = typeFace
    }

    // The SeekBar callbacks are required by the interface but do nothing here.
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    // Rebuilds the screen from studySummary. initReportDataList must run before initBarChart,
    // because setData draws the bars from reportChartDataList.
    private fun initView() {
        updateTab()
        initSummaryTotal()
        initReportDataList()
        initBarChart()
        // From here on, spinner selections start fetches.
        pageLoadFlg = 1
    }

    // 初期データ準備
    private fun initDateList() {
        // 現在時刻を取得
        val currentTime: Calendar = Calendar.getInstance()

        // 任意のフォーマット書式で文字列に変換
        currentDate = String.format(
            "%d-%02d-%02d", currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1,
            currentTime.get(Calendar.DAY_OF_MONTH)
        )  // 年月日
        // Today's date is handed to getWeekFromToDate, and the resulting list drives the week
        // tab's range, header and bars.
        currentWeekList = getWeekFromToDate(currentDate)

        // Takes the first seven characters, e.g. "2024-02-10" gives "2024-02".
        currentMonth = currentDate!!.substring(0, 7)
        // Fiscal years start in April, and Calendar.MONTH is zero-based, so January to March count
        // toward the previous year. For example, 2024-02-10 gives "2023" and 2024-04-01 gives
        // "2024".
        currentYear = if (currentTime.get(Calendar.MONTH) < Calendar.APRIL)
            (currentTime.get(Calendar.YEAR) - 1).toString() else currentDate!!.substring(0, 4)
        currentMonthList = getMonthDayList(getNextMonth(currentMonth!!) + "-01")

        // Indices 0 to 8 (April to December) use currentYear, and indices 9 to 11 (January to
        // March) use the next year. For 2023 this gives "2023-04" through "2023-12", then
        // "2024-01" through "2024-03". The same loop is repeated in the year arrows and the year
        // picker, and all copies must agree.
        currentYearList.clear()
        for (i in monthList.indices) {
            if (i < 9) {
                currentYearList.add(currentYear + "-" + monthList[i])
            } else {
                currentYearList.add(
                    (currentYear.toInt() + 1).toString().toString() + "-" + monthList[i]
                )
            }
        }
    }

    // グラフデータを初期化
    private fun initReportDataList() {
        // Null while no fetch has succeeded. In that case every bar keeps the total ReportDataInfo
        // starts with.
        val summaryList: List<StudySummaryItem>? = studySummary?.summary
        reportChartDataList.clear()

        // Creates one placeholder per date of the active tab, so there is a bar even for dates the
        // response leaves out.
        when (currentTab) {
            0 -> {
                for (date in currentWeekList) {
                    var report: ReportDataInfo = ReportDataInfo()
                    report.targetDate = date
                    reportChartDataList.add(report)
                }
            }
            1 -> {
                for (date in currentMonthList) {
                    var report = ReportDataInfo()
                    report.targetDate = date
                    reportChartDataList.add(report)
                }
            }
            2 -> {
                for (date in currentYearList) {
                    var report = ReportDataInfo()
                    report.targetDate = date
                    reportChartDataList.add(report)
                }
            }
        }

        // Response items are matched to bars by exact targetDate string equality. The response
        // must therefore use "yyyy-MM-dd" for the week and month tabs and "yyyy-MM" for the year
        // tab. A later item with the same date overwrites an earlier one.
        if (summaryList != null && !summaryList.isEmpty()) {
            for (summaryItem in summaryList) {
                for (reportItem in reportChartDataList) {
                    if (summaryItem.targetDate == reportItem.targetDate) {
                        // total must hold an Int here; the cast throws otherwise, including when
                        // it is null.
                        if ((summaryItem.total as Int).toInt() == 0) {
                            reportItem.total = 0f
                        } else {
                            // 分を時間に換算し、小数点以下1桁に丸める
                            var total: String =
                                Formatter().format(Locale.JAPAN, "%.1f", (summaryItem.total as Int) / 60f)
                                    .toString()
                            // Locale.JAPAN formats with a '.' decimal point, which toFloat needs.
                            // For example, 95 minutes is 1.583 hours, formatted as "1.6" and
                            // stored as 1.6f.
                            reportItem.total = total.toFloat()
                        }
                    }
                }
            }
        }
    }

    // グラフの各種項目を設定
    private fun initBarChart() {
        timer_report_chart = null
        // All three charts stay in the layout and are looked up on every load; only their
        // visibility changes.
        timer_report_week_chart = view?.findViewById(R.id.timer_report_week_chart)
        timer_report_month_chart = view?.findViewById(R.id.timer_report_month_chart)
        timer_report_year_chart = view?.findViewById(R.id.timer_report_year_chart)

        // Shows only the active tab's chart and makes it the one that the setup below and the menu
        // act on.
        when (currentTab) {
            0 -> {
                timer_report_week_chart?.visibility = View.VISIBLE
                timer_report_month_chart?.visibility = View.GONE
                timer_report_year_chart?.visibility = View.GONE
                timer_report_month_chart?.clearFindViewByIdCache()
                timer_report_year_chart?.clearFindViewByIdCache()
                timer_report_chart = timer_report_week_chart
            }
            1 -> {
                timer_report_week_chart?.visibility = View.GONE
                timer_report_month_chart?.visibility = View.VISIBLE
                timer_report_year_chart?.visibility = View.GONE
                timer_report_week_chart?.clearFindViewByIdCache()
                timer_report_year_chart?.clearFindViewByIdCache()
                timer_report_chart = timer_report_month_chart
            }
            2 -> {
                timer_report_week_chart?.visibility = View.GONE
                timer_report_month_chart?.visibility = View.GONE
                timer_report_year_chart?.visibility = View.VISIBLE
                timer_report_chart = timer_report_year_chart
            }
        }

        // setXAxis sets the labels and viewport zoom, and setYAxis installs the label renderer,
        // before setData fills the chart and redraws it.
        setBarChartProperties(timer_report_chart)
        setXAxis(timer_report_chart)
        setYAxis(timer_report_chart)
        setData(timer_report_chart)
    }

    // Gesture zoom is disabled but dragging stays on, so the user scrolls sideways through the
    // zoom that setXAxis applies.
    private fun setBarChartProperties(timer_report_chart: ReportChartBase?) {
        timer_report_chart?.setDrawBarShadow(false)
        timer_report_chart?.setDrawValueAboveBar(true)

        timer_report_chart?.getDescription()?.setEnabled(false)

        // scaling can now only be done on x- and y-axis separately
        timer_report_chart?.setPinchZoom(false)

        timer_report_chart?.setDrawGridBackground(false)
        timer_report_chart?.setBackgroundColor(Color.parseColor("#F1F1F1"))
        // Runs on every load, so each fetch replays the 800 ms growth animation.
        timer_report_chart?.animateY(800)
        timer_report_chart?.getLegend()?.setEnabled(false)

        timer_report_chart?.setScaleEnabled(false)
        timer_report_chart?.setTouchEnabled(true)
        timer_report_chart?.isDragEnabled = true
    }

    // Builds one label per bar for the active tab and zooms the x axis in proportion to the label
    // count.
    private fun setXAxis(timer_report_chart: ReportChartBase?) {
        var xAxis: XAxis? = timer_report_chart?.getXAxis()
        var xAxisData: ArrayList<String> = arrayListOf()
        when (currentTab) {
            0 -> {
                xAxisData = arrayListOf("月", "火", "水", "木", "金", "土", "日")
                xAxis?.setLabelCount(7)
            }
            1 -> {
                for (date in currentMonthList.indices) {
                    // Takes the day from offset 8 and drops the leading zero, e.g. "2024-06-05"
                    // gives "5日".
                    var day = currentMonthList.get(date).substring(8)
                    xAxisData.add(day.toInt().toString() + "日")
                }
                xAxis?.setLabelCount(xAxisData.size)
            }
            2 -> {
                xAxisData = arrayListOf(
                    "4月",
                    "5月",
                    "6月",
                    "7月",
                    "8月",
                    "9月",
                    "10月",
                    "11月",
                    "12月",
                    "1月",
                    "2月",
                    "3月"
                )
                xAxis?.setLabelCount(12)
            }
        }

        var formatter: ReportXValueFormatter = ReportXValueFormatter(xAxisData)
        xAxis?.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis?.setDrawAxisLine(true)
        xAxis?.setDrawGridLines(false)
        // Granularity 1 keeps labels on whole x values, matching the integer x of each bar entry.
        xAxis?.setGranularity(1f)
        xAxis?.setValueFormatter(formatter)

        // Scales x by scaleNum(label count): 12 months gives 1.6 and 31 days about 4.13. Roughly
        // 7.5 bars then fit on screen, and the rest are reached by dragging.
        var m: Matrix = Matrix()
        m.postScale(scaleNum(xAxisData.size), 1f)
        timer_report_chart?.getViewPortHandler()?.refresh(m, timer_report_chart, false)
    }

    // The left axis starts at zero and keeps grid lines, while the right axis is hidden.
    private fun setYAxis(timer_report_chart: ReportChartBase?) {
        var leftAxis: YAxis? = timer_report_chart?.getAxisLeft()
        leftAxis?.setDrawGridLines(true)
        leftAxis?.setAxisMinimum(0f)
        leftAxis?.setEnabled(true)
        val rightAxis: YAxis? = timer_report_chart?.getAxisRight()
        rightAxis?.setEnabled(false)

        if (timer_report_chart != null) {
            var viewPortHandler: ViewPortHandler? = timer_report_chart.getViewPortHandler()
            // TimerReportYAxisRenderer gets the left axis's transformer so its "H" labels land at
            // the same pixel heights the default renderer would use.
            var leftTransformer: Transformer? =
                timer_report_chart.getTransformer(leftAxis?.getAxisDependency())
            val yAxisRenderer: YAxisRenderer = TimerReportYAxisRenderer(
                leftAxis,
                viewPortHandler,
                leftTransformer
            )
            timer_report_chart.setRendererLeftYAxis(yAxisRenderer)
        }
    }

    // Turns reportChartDataList into bars at x = 0, 1, 2 and so on. total is unwrapped with !!, so
    // every entry must have a non-null total by now.
    private fun setData(timer_report_chart: ReportChartBase?) {
        val values: ArrayList<BarEntry> = ArrayList<BarEntry>()
        for (i in 0..reportChartDataList.size - 1) {
            var total: Float? = reportChartDataList.get(i).total
            val entry = BarEntry(
                i.toFloat(),
                total!!
            )
            values.add(entry)
        }

        var set1: BarDataSet

        // A chart that already holds a data set keeps it, swaps in the new values and switches its
        // labels to OneDecimalValueFormatter. A chart without data gets a new set that uses
        // TrimmedDecimalValueFormatter. As a result, 2 hours shows as "2" on a chart's first fill
        // and as "2.0" on later fills.
        if (timer_report_chart?.getData() != null &&
            timer_report_chart?.getData()!!.getDataSetCount() > 0
        ) {
            set1 = timer_report_chart?.getData()!!.getDataSetByIndex(0) as BarDataSet
            set1.setValues(values)
            set1?.setValueFormatter(OneDecimalValueFormatter())
            timer_report_chart?.getData()?.notifyDataChanged()
            timer_report_chart?.notifyDataSetChanged()
            timer_report_chart?.setFitBars(true)
            timer_report_chart?.invalidate()
        } else {
            set1 = BarDataSet(values, "")
            set1.setDrawIcons(false)
            set1.setColor(Color.parseColor("#3398DB"))
            set1?.setValueFormatter(TrimmedDecimalValueFormatter())
            val dataSets: ArrayList<IBarDataSet> = ArrayList<IBarDataSet>()
            dataSets.add(set1)
            val data = BarData(dataSets)

            data.setValueTextSize(8f)
            // A bar width of 1.0 fills each x slot, so neighbouring bars touch.
            data.setBarWidth(1.0f)
            data.setValueTextColor(Color.parseColor("#000000"))
            timer_report_chart?.setData(data)
            timer_report_chart?.getData()?.notifyDataChanged()
            timer_report_chart?.notifyDataSetChanged()
            // setFitBars pads half a bar width at each end so the outer bars are not cut off.
            timer_report_chart!!.setFitBars(true)
            timer_report_chart.invalidate()
        }
    }

    // Called after every successful fetch. setOnClickListener replaces the previous handler, so
    // handlers do not pile up.
    private fun initListener() {
        initCalendarListener()

        tv_tab_week?.setOnClickListener {
            // Re-tapping the active tab does nothing. A switch updates the tab visuals at once and
            // refetches for the new span, keeping the stored periods.
            if (currentTab != 0) {
                currentTab = 0
                updateTab()
                // runOnUiThread runs the block immediately when already on the main thread, as
                // click handlers are.
                activity?.runOnUiThread {
                    getStudySummary()
                }
            }
        }

        tv_tab_month?.setOnClickListener {
            if (currentTab != 1) {
                currentTab = 1
                updateTab()
                activity?.runOnUiThread {
                    getStudySummary()
                }
            }
        }

        tv_tab_year?.setOnClickListener {
            if (currentTab != 2) {
                currentTab = 2
                updateTab()
                activity?.runOnUiThread {
                    getStudySummary()
                }
            }
        }
        rl_week_group?.setOnClickListener {
            showWeekPicker()
        }
        rl_month_group?.setOnClickListener {
            showMonthPicker()
        }
        rl_year_group?.setOnClickListener {
            showYearPicker()
        }
    }

    // Sets which tab looks selected, shows that tab's calendar header and fills it from the period
    // fields. Because initView calls this too, headers are rewritten from those fields after every
    // successful fetch.
    private fun updateTab() {
        when (currentTab) {
            0 -> {
                tv_tab_week?.isSelected = true
                tv_tab_year?.isSelected = false
                tv_tab_month?.isSelected = false
                fl_week_calendar_group?.visibility = View.VISIBLE
                fl_year_calendar_group?.visibility = View.GONE
                fl_month_calendar_group?.visibility = View.GONE
                updateCalendarFromWeek()
            }
            1 -> {
                tv_tab_month?.isSelected = true
                tv_tab_week?.isSelected = false
                tv_tab_year?.isSelected = false
                fl_week_calendar_group?.visibility = View.GONE
                fl_month_calendar_group?.visibility = View.VISIBLE
                fl_year_calendar_group?.visibility = View.GONE
                updateCalendarFromMonth()
            }
            2 -> {
                tv_tab_year?.isSelected = true
                tv_tab_month?.isSelected = false
                tv_tab_week?.isSelected = false
                fl_week_calendar_group?.visibility = View.GONE
                fl_month_calendar_group?.visibility = View.GONE
                fl_year_calendar_group?.visibility = View.VISIBLE
                updateCalendarFromYear()
            }
        }
    }

    // Needs a non-empty list of "yyyy-MM-dd" strings. A week from "2024-12-30" to "2025-01-05"
    // shows 2024, 12, 30 and 01, 05; the year comes only from the start date.
    private fun updateCalendarFromWeek() {
        var startDate: String = currentWeekList.get(0)
        var endDate: String = currentWeekList.get(currentWeekList.size - 1)
        tv_timer_week_calendar_from_year?.text = startDate.substring(0, 4)
        tv_timer_week_calendar_from_month?.text = startDate.substring(5, 7)
        tv_timer_week_calendar_from_day?.text = startDate.substring(8, 10)
        tv_timer_week_calendar_to_month?.text = endDate.substring(5, 7)
        tv_timer_week_calendar_to_day?.text = endDate.substring(8, 10)
    }

    // Splits "yyyy-MM" by position, e.g. "2024-07" gives "2024" and "07".
    private fun updateCalendarFromMonth() {
        tv_timer_month_calendar_year?.text = currentMonth.substring(0, 4)
        tv_timer_month_calendar_month?.text = currentMonth.substring(5, 7)
    }

    private fun updateCalendarFromYear() {
        tv_timer_year_calendar_year?.text = currentYear
    }

    private fun initCalendarListener() {
        // 年度切り替え
        iv_timer_year_calendar_prev?.setOnClickListener {
            // The year arrows move the fiscal year by one and rebuild the twelve month strings
            // before fetching, because getStudySummary takes the year range from currentYearList.
            currentYear = (currentYear.toInt() - 1).toString().toString()

            currentYearList.clear()
            for (i in monthList.indices) {
                if (i < 9) {
                    currentYearList.add(currentYear + "-" + monthList[i])
                } else {
                    currentYearList.add(
                        (currentYear.toInt() + 1).toString().toString() + "-" + monthList[i]
                    )
                }
            }
            // The header updates straight away, while the chart changes only when the fetch
            // succeeds.
            activity?.runOnUiThread {
                getStudySummary()
                updateCalendarFromYear()
            }
        }
        iv_timer_year_calendar_next?.setOnClickListener {
            currentYear = (currentYear.toInt() + 1).toString().toString()

            currentYearList.clear()
            for (i in monthList.indices) {
                if (i < 9) {
                    currentYearList.add(currentYear + "-" + monthList[i])
                } else {
                    currentYearList.add(
                        (currentYear.toInt() + 1).toString().toString() + "-" + monthList[i]
                    )
                }
            }
            activity?.runOnUiThread {
                getStudySummary()
                updateCalendarFromYear()
            }
        }
        // 週切り替え
        iv_timer_week_calendar_prev?.setOnClickListener {
            var week: String? = currentWeekList.get(0)
            // The neighbouring week is derived from the first date of the current week.
            currentWeekList = getPrevWeek(week!!)
            activity?.runOnUiThread {
                getStudySummary()
                updateCalendarFromWeek()
            }
        }
        iv_timer_week_calendar_next?.setOnClickListener {
            var week: String = currentWeekList.get(0)
            currentWeekList = getNextWeek(week)
            activity?.runOnUiThread {
                getStudySummary()
                updateCalendarFromWeek()
            }
        }

        // 月切り替え
        iv_timer_month_calendar_prev?.setOnClickListener {
            // The month arrows update currentMonth and its day list together, so the header and
            // the query stay in step.
            currentMonth = getPrevMonth(currentMonth)
            currentMonthList = getMonthDayList(getNextMonth(currentMonth) + "-01")
            activity?.runOnUiThread {
                getStudySummary()
                updateCalendarFromMonth()
            }
        }
        iv_timer_month_calendar_next?.setOnClickListener {
            currentMonth = getNextMonth(currentMonth)
            currentMonthList = getMonthDayList(getNextMonth(currentMonth) + "-01")
            activity?.runOnUiThread {
                getStudySummary()
                updateCalendarFromMonth()
            }
        }

    }

    private fun initFilterKyouka() {
        // フィルター部科初期化
        var spinnerKyoukaList: Array<out String> =
            getResources().getStringArray(R.array.timer_kyouka_list)

        val adapterKyouka: ArrayAdapter<String>? =
            activity?.let {
                ArrayAdapter<String>(
                    it,
                    R.layout.timer_history_spinner_item,
                    R.id.title,
                    spinnerKyoukaList
                )
            }
        spinner_filter_kyouka?.adapter = adapterKyouka
        spinner_filter_kyouka?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val spinnerParent = parent as Spinner
                    val item = spinnerParent.selectedItem as String
                    // The position is stored for getFilterKyoukaId, and a fetch follows only after
                    // the first load has finished.
                    filterKyouka = position
                    if (pageLoadFlg == 1) {
                        activity?.runOnUiThread {
                            getStudySummary()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        // Selects the last entry. The callback this causes only stores the position, because
        // pageLoadFlg is still 0 at that point.
        spinner_filter_kyouka?.setSelection(spinnerKyoukaList.size - 1, true)
    }

    // Splits minute totals into hours and minutes, e.g. 125 gives 2 and 5. A missing response or
    // total counts as 0.
    private fun initSummaryTotal() {
        var totalMinutes: Int = studySummary?.total ?: 0
        var totalHours: Int = totalMinutes / 60
        var remainMinutes: Int = totalMinutes % 60

        tv_total_hours?.setText(totalHours.toString())
        tv_total_minutes?.setText(remainMinutes.toString())

        var avarageMinutes: Int = studySummary?.average ?: 0
        var avarageHours: Int = avarageMinutes / 60
        var avarageRemainMinutes: Int = avarageMinutes % 60
        // Both parts can be zero only when the average is 0 minutes or missing; that case shows
        // "--" instead of two zeros.
        if (avarageHours + avarageRemainMinutes == 0) {
            tv_avg_hours?.setText("--")
            tv_avg_minutes?.setText("--")
        } else {
            tv_avg_hours?.setText(avarageHours.toString())
            tv_avg_minutes?.setText(avarageRemainMinutes.toString())
        }
    }

    // Restores the content, hides the wait overlay and shows a dialog that cannot be cancelled.
    // Its OK button finishes the hosting activity, so a failed fetch ends the screen.
    private fun netError() {
        view?.findViewById<LinearLayout>(R.id.ll_report_content)?.visibility = View.VISIBLE
        fl_wait?.visibility = View.GONE
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("通信エラー")
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton("OK") { dialog, whichButton ->
                    activity?.finish()
                }.create()?.show()
        }
    }

    // Shared entry point for every reload. It hides the content behind the wait overlay and
    // requests the active tab's range. The list it reads must be non-empty, because get(0) throws
    // otherwise.
    private fun getStudySummary() {
        view?.findViewById<LinearLayout>(R.id.ll_report_content)?.visibility = View.GONE
        fl_wait?.visibility = View.VISIBLE

        var fromDate: String = ""
        var toDate: String = ""
        var span: String = "days"
        when (currentTab) {
            0 -> {
                fromDate = currentWeekList.get(0)
                toDate = currentWeekList.get(currentWeekList.size - 1)
                span = "days"
            }
            1 -> {
                fromDate = currentMonthList.get(0)
                toDate = currentMonthList.get(currentMonthList.size - 1)
                span = "days"
            }
            // The year tab asks for monthly totals from the first to the last day of the fiscal
            // year, e.g. "2023-04-01" to "2024-03-31". March always has 31 days, so the fixed
            // suffix fits.
            2 -> {
                fromDate = currentYearList.get(0) + "-01"
                toDate = currentYearList.get(currentYearList.size - 1) + "-31"
                span = "month"
            }
        }

        var kyoukaId: String = getFilterKyoukaId()
        // The task receives this fragment; getStudySummarySuccess and getStudySummaryFailed are
        // the public entry points for its outcome.
        TaskGetStudySummaryForReport(this, fromDate, toDate, span, kyoukaId).execute()
    }

    fun getStudySummarySuccess(result: ResStudySummary) {
        // Stores the response before initView, which reads it for the totals and bar values.
        studySummary = result
        initView()
        initListener()
        view?.findViewById<LinearLayout>(R.id.ll_report_content)?.visibility = View.VISIBLE
        fl_wait?.visibility = View.GONE
    }

    fun getStudySummaryFailed() {
        netError()
    }

    //年を選択
    private fun showYearPicker() {
        // The picker offers the current calendar year and the ten before it, starting on the
        // calendar year rather than the fiscal year. In 2024 the range is 2014 to 2024.
        val calendar: java.util.Calendar = java.util.Calendar.getInstance()
        val year: Int = calendar.get(java.util.Calendar.YEAR)
        val month: Int = calendar.get(java.util.Calendar.MONTH)
        val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(context)
        builder.setTitle("勉強年度選択")
        val pickerLayout = context?.let { LayoutInflater.from(it) }
            ?.inflate(R.layout.activity_timer_year_pickup_dialog, null)
        val yearPicker = pickerLayout?.findViewById<NumberPicker>(R.id.timer_year_picker)
        if (yearPicker != null) {
            yearPicker.minValue = year - 10
        }
        if (yearPicker != null) {
            yearPicker.maxValue = year
        }
        if (yearPicker != null) {
            yearPicker.value = year
        }
        builder.setView(pickerLayout)
        // OK sets the header at once, then updates currentYear and rebuilds currentYearList before
        // fetching. updateTab rewrites the header again once the fetch succeeds.
        builder.setPositiveButton("OK") { di, _ ->
            view?.findViewById<TextView>(R.id.tv_timer_year_calendar_year)
                ?.setText(yearPicker?.value.toString())
            currentYear = yearPicker?.value.toString()
            currentYearList.clear()
            for (i in monthList.indices) {
                if (i < 9) {
                    currentYearList.add(currentYear + "-" + monthList[i])
                } else {
                    currentYearList.add(
                        (currentYear.toInt() + 1).toString().toString() + "-" + monthList[i]
                    )
                }
            }
            activity?.runOnUiThread {
                getStudySummary()
            }
            di.dismiss()
        }
        builder.setNegativeButton("キャンセル") { di, _ -> di.dismiss() }
        val myDialog: android.app.AlertDialog = builder.create()
        myDialog.show()
    }

    private fun showWeekPicker() {
        val currentTime: Calendar = Calendar.getInstance()
        var datePickerDialog = DatePickerDialog(
            this.requireContext(),
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker?,
                    year: Int,
                    monthOfYear: Int,
                    dayOfMonth: Int
                ) {
                    // monthOfYear is zero-based, so June 5, 2024 arrives as 5 and is formatted as
                    // "2024-06-05".
                    var datePick: String =
                        String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
                    currentWeekList = getWeekFromToDate(datePick)
                    activity?.runOnUiThread {
                        getStudySummary()
                    }
                    // The header updates from the new week list without waiting for the fetch.
                    updateCalendarFromWeek()
                }
            },
            currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH),
            currentTime.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    fun showMonthPicker() {
        val calendar: java.util.Calendar = java.util.Calendar.getInstance()
        val year: Int = calendar.get(java.util.Calendar.YEAR)
        val month: Int = calendar.get(java.util.Calendar.MONTH)
        val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(context)
        builder.setTitle("勉強年月選択")
        val pickerLayout = context?.let {
            LayoutInflater.from(it).inflate(R.layout.activity_timer_yearmonth_pickup_dialog, null)
        }
        val yearPicker = pickerLayout?.findViewById<NumberPicker>(R.id.timer_year_picker)
        if (yearPicker != null) {
            yearPicker.minValue = year - 10
        }
        if (yearPicker != null) {
            yearPicker.maxValue = year
        }
        if (yearPicker != null) {
            yearPicker.value = year
        }
        val monthPicker = pickerLayout?.findViewById<NumberPicker>(R.id.timer_month_picker) //MM
        if (monthPicker != null) {
            monthPicker.minValue = 1
        }
        if (monthPicker != null) {
            monthPicker.maxValue = 12
        }
        if (monthPicker != null) {
            // Calendar.MONTH is zero-based, so the picker starts on month + 1.
            monthPicker.value = month + 1
        }
        builder.setView(pickerLayout)
        builder.setPositiveButton("OK") { di, _ ->
            view?.findViewById<TextView>(R.id.tv_timer_month_calendar_year)
                ?.setText(yearPicker?.value.toString())
            view?.findViewById<TextView>(R.id.tv_timer_month_calendar_month)
                ?.setText(monthPicker?.value.toString())
            // Zero-pads the month, e.g. 7 becomes "07", so currentMonth keeps the "yyyy-MM" shape
            // that the substring offsets expect. The header set above shows "7" until updateTab
            // rewrites it after a successful fetch.
            var month: String? = null
            if (monthPicker != null) {
                month = if (monthPicker.value < 10) "0" + monthPicker.value else
                    monthPicker.value.toString()
            }
            if (yearPicker != null) {
                currentMonth = yearPicker.value.toString() + "-" + month
            }
            currentMonthList = getMonthDayList(getNextMonth(currentMonth) + "-01")
            activity?.runOnUiThread {
                getStudySummary()
            }
            di.dismiss()
        }
        builder.setNegativeButton("キャンセル") { di, _ -> di.dismiss() }
        val myDialog: android.app.AlertDialog = builder.create()
        myDialog.show()
    }

    // スピナーの選択位置を教科IDに変換
    private fun getFilterKyoukaId(): String {
        // Maps spinner positions 0 to 5 to fixed subject IDs. Position -1 and any other position
        // mean "all".
        var kyoukaId: String = ""
        when (filterKyouka) {
            0 -> kyoukaId = "1000"
            1 -> kyoukaId = "2000"
            2 -> kyoukaId = "3000"
            3 -> kyoukaId = "4000"
            4 -> kyoukaId = "5000"
            5 -> kyoukaId = "9000"
            else -> kyoukaId = "all"
        }
        return kyoukaId
    }

    // The zoom factor grows linearly with the bar count: 7 gives about 0.93, 12 gives 1.6 and 30
    // gives 4.0.
    private fun scaleNum(xCount: Int): Float {
        return xCount * 0.13333333333333333333333333333333f
    }

}
