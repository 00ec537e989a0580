/*
 * Maps an x-axis value to the label at its truncated index, so 2.7 gives label 2, and an
 * out-of-range index gives an empty string.
 */
package jp.co.norvivel.manabi.timer.model

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class ReportXValueFormatter(private val mLabels: List<String>) : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return mLabels.getOrNull(value.toInt()) ?: ""
    }
}
