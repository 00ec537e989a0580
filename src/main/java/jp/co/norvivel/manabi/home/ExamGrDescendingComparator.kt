/*
 * Wraps another exam comparator and keeps its result unless it reports a tie. A tie is then broken
 * by gr in descending order, with null gr last.
 */
package jp.co.norvivel.manabi.home

import jp.co.norvivel.manabi.home.model.ExamItem

import kotlin.comparisons.compareValues

internal class ExamGrDescendingComparator constructor(
    private val comparator: Comparator<ExamItem>
) : Comparator<ExamItem>
{
    override fun compare(first: ExamItem, second: ExamItem) =
        comparator.compare(first, second).let { result ->
            if (result == 0) compareValues(second.gr, first.gr) else result
        }
}
