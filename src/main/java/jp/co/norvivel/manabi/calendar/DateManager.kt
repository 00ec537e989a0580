/*
 * Keeps the shown month in one Calendar, mCalendar, and derives the month grid from it. getDays
 * moves mCalendar back to the Sunday before the 1st, steps through getWeeks()*7 days and then
 * restores it. nextMonth, prevMonth and setCurrentMonth move it by months. isCurrentMonth compares
 * year and month, and getTodayPos finds today's cell in that grid.
 */
package jp.co.norvivel.manabi.calendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * カレンダーのコンテンツの日付を管理する
 */
class DateManager {

    internal var mCalendar: Calendar = Calendar.getInstance()

    /**
     * 表示する日付を取得する
     *
     * @return 表示する日付リスト
     */
    fun getDays(): List<Date> {
        val day = mCalendar.time

        // The size is read before mCalendar moves, while it still holds the shown month.
        val size = getWeeks() * 7
        // 表示する先月分の日数
        mCalendar[Calendar.DATE] = 1
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so a month starting on Wednesday (4) steps back 3
        // days to a Sunday.
        val week = mCalendar[Calendar.DAY_OF_WEEK] - 1
        mCalendar.add(Calendar.DATE, -week)

        val cells = size
        val days = mutableListOf<Date>()

        for (i in 0 until cells) {
            val date = mCalendar.time
            days.add(date)
            mCalendar.add(Calendar.DATE, 1)
        }
        // Restoring the saved time leaves the shown month unchanged for later calls.
        mCalendar.time = day

        return days
    }

    /**
     * カレンダーが何週かを返す
     *
     * @return カレンダーの週数
     */
    fun getWeeks(): Int {
        // Counted with the default locale's week settings: with Sunday first and a one-day first
        // week, a 31-day month starting on Saturday spans 6 weeks.
        return mCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH)
    }

    /**
     * 現在表示しているカレンダーの月か判定する
     *
     * @param date 判定対象の日付
     * @return mCalendar(現在表示しているカレンダーの月)と date が同じ場合はtrue
     */
    fun isCurrentMonth(date: Date): Boolean {
        val sdf = SimpleDateFormat("yyyy.MM", Locale.JAPAN)
        return sdf.format(mCalendar.time) == sdf.format(date)
    }

    /**
     * 日付の値から曜日を取得する
     *
     * @param date 取得対象の日付
     * @return 曜日の値(1～7)
     */
    fun getDayOfWeek(date: Date): Int {
        Calendar.getInstance().apply {
            time = date
            return get(Calendar.DAY_OF_WEEK)
        }
    }

    /**
     * +1カレンダー
     */
    fun nextMonth(){
        mCalendar.add(Calendar.MONTH, 1)
    }

    /**
     * -1カレンダー
     */
    fun prevMonth() {
        mCalendar.add(Calendar.MONTH, -1)
    }

    /**
     * カレンダーをセット
     */
    fun setCurrentMonth(year: Int) {
        // Adds the argument as months: positive moves forward, negative back.
        mCalendar.add(Calendar.MONTH, year)
    }

    /**
     * 今日の日付を取得
     */
    fun getToday(): String {
        val date = Date()

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        return simpleDateFormat.format(date)
    }

    /**
     * 今日の日付が入ってあるカレンダーの番号
     */
    fun getTodayPos(): Int {
        var pos: Int = -1

        val date = Date()

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val dayList = getDays()
        // Days are compared as formatted yyyy-MM-dd, so time of day is ignored; -1 remains when
        // today is not in the grid.
        for (dayCount in 0 until dayList.size) {
            var dateToday = date
            var dateDayBefore = dayList[dayCount]
            if (simpleDateFormat.format(dateToday) == simpleDateFormat.format(dateDayBefore)) {
                pos = dayCount.toInt()
                break
            }
        }

        return pos
    }
}
