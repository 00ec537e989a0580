/*
 * Carries one calendar notification, and setup formats its stored Date into calendarDateStr for
 * display.
 */
package jp.co.norvivel.manabi.calendar.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

public class CalendarPushInfo {
    //カレンダー日付
    public var calendarDate: Date? = null
    //編集フラグ
    public var editFlg: Boolean = false
    //日付文字列
    public var calendarDateStr: String = ""
    //通知名
    public var pushNm: String = ""

    public fun setup() {
        // The pattern drops leading zeros, so the ninth day of March prints as 3月9日 after the
        // year.
        val format = SimpleDateFormat("yyyy年M月d日", Locale.JAPAN)
        // With no date, setup returns and keeps the earlier string.
        val calendarDate = calendarDate ?: return
        this.calendarDateStr = format.format(calendarDate)
    }
}
