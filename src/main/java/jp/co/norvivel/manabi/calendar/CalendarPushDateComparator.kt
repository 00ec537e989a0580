/*
 * Orders calendar push entries by calendarDateStr through compareValues, giving ascending order of
 * the date strings.
 */
package jp.co.norvivel.manabi.calendar

import jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo

import kotlin.comparisons.compareValues

class CalendarPushDateComparator : Comparator<CalendarPushPageInfo> {

    override fun compare(p0: CalendarPushPageInfo, p1: CalendarPushPageInfo): Int {
        return compareValues(p0.calendarDateStr, p1.calendarDateStr)
    }
}
