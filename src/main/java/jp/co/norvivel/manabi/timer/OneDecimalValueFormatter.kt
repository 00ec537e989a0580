/*
 * Formats chart values for display. Any value whose integer part is 0 prints as "0". Other values
 * print with exactly one decimal through Japanese-locale formatting, so 2f gives "2.0" and 2.5f
 * gives "2.5".
 */
package jp.co.norvivel.manabi.timer

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

import java.util.Formatter
import java.util.Locale

public class OneDecimalValueFormatter : ValueFormatter() {

    public override fun getFormattedValue(value: Float): String {
        return getFormattedValue(value, null, 0, null)
    }

    public override fun getFormattedValue(
        value: Float,
        entry: Entry?,
        dataSetIndex: Int,
        viewPortHandler: ViewPortHandler?
    ): String {
        // toInt truncates toward zero, so 0.4f and -0.7f also print as "0".
        if (value?.toInt() == 0) {
            return "0";
        } else {
            return Formatter().format(Locale.JAPAN, "%.1f", value).toString()
        }
    }
}
