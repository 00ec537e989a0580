/*
 * Maps chart axis positions to label text, wrapping past the end of the list; mLabels must not be
 * empty.
 */
package jp.co.norvivel.manabi.tekikensa

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class RadarXValueFormatter(private val mLabels: List<String>) : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        // With 5 labels, value 6.7 truncates to 6, and 6 % 5 selects label 1.
        return mLabels[(value.toInt() % mLabels.size)]
    }
}
