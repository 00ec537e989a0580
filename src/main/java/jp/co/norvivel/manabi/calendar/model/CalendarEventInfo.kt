package jp.co.norvivel.manabi.calendar.model

/**
 * カレンダー情報APIレスポンス
 */
class CalendarEventInfo {
    /** カレンダー */
    var calendar: Calendar? = null
}
