/*
 * Formats chart values, printing "0" for any value whose integer part is 0. Other values get at
 * most one decimal with no trailing zero, so 2f gives "2" and 2.5f gives "2.5".
 */
package jp.co.norvivel.manabi.timer

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

import java.text.DecimalFormat

public class TrimmedDecimalValueFormatter : ValueFormatter() {

    /**
     * Allows up to one fraction digit. DecimalFormat uses the default locale's symbols and
     * HALF_EVEN rounding, so 1.25 becomes "1.2".
     */
    private var mFormat: DecimalFormat = DecimalFormat("####.#")

    override fun getFormattedValue(value: Float): String {
        return getFormattedValue(value, null, 0, null)
    }

    override fun getFormattedValue(
        value: Float,
        entry: Entry?,
        dataSetIndex: Int,
        viewPortHandler: ViewPortHandler?
    ): String {
        // toInt truncates toward zero, so values such as 0.6f also print as "0".
        if (value?.toInt() == 0) {
            return "0";
        } else {
            return mFormat.format(value).toString()
        }
    }
}
