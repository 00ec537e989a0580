/*
 * Orders strings in descending natural order, with nulls placed after all non-null strings.
 */
package jp.co.norvivel.manabi.timer

class TimerHistoryFragmentInitTimerRecordHeaderListComparator<T> : Comparator<String?> {
    override fun compare(a: String?, b: String?): Int {
        return compareValues(b, a)
    }
}
