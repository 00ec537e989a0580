/*
 * Orders calendar events by start, ascending; compareValues places null starts before all others.
 */
package jp.co.norvivel.manabi.home

import jp.co.norvivel.manabi.calendar.model.Event

import kotlin.comparisons.compareValues

internal class CalendarEventStartComparator : Comparator<Event> {
    override fun compare(first: Event, second: Event) = compareValues(first.start, second.start)
}
