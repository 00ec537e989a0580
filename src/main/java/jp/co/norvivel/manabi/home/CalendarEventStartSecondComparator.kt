/*
 * Orders calendar events by start ascending, null starts first, matching
 * CalendarEventStartComparator's comparison.
 */
package jp.co.norvivel.manabi.home

import jp.co.norvivel.manabi.calendar.model.Event

import kotlin.comparisons.compareValues

internal class CalendarEventStartSecondComparator : Comparator<Event>
{
    override fun compare(first: Event, second: Event) = compareValues(first.start, second.start)
}
