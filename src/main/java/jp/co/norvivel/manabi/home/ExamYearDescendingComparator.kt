/*
 * Orders exams by year, newest first; compareValues on swapped arguments puts null years last.
 */
package jp.co.norvivel.manabi.home

import jp.co.norvivel.manabi.home.model.ExamItem

import kotlin.comparisons.compareValues

internal class ExamYearDescendingComparator : Comparator<ExamItem>
{
    override fun compare(first: ExamItem, second: ExamItem) = compareValues(second.year, first.year)
}
