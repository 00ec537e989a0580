/*
 * Wraps another exam comparator and keeps its result unless it reports a tie. A tie is then broken
 * by tms in descending order, with null tms last.
 */
package jp.co.norvivel.manabi.home

import jp.co.norvivel.manabi.home.model.ExamItem

import kotlin.comparisons.compareValues

class ExamTmsDescendingComparator constructor(
    private val comparator: Comparator<ExamItem>
) : Comparator<ExamItem>
{
    override fun compare(first: ExamItem, second: ExamItem) =
        comparator.compare(first, second).let { result ->
            if (result == 0) compareValues(second.tms, first.tms) else result
        }
}
