/*
 * Draws the left Y-axis labels like the base renderer, but appends "H" to each one and shifts them
 * 5 pixels right of the fixed position, so 1.5 appears as "1.5H".
 */
package jp.co.norvivel.manabi.timer

import android.graphics.Canvas

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class TimerReportYAxisRenderer(axis: YAxis?, handler: ViewPortHandler?, transformer: Transformer?) :
        YAxisRenderer(handler, axis, transformer) {
    override fun drawYLabels(
        c: Canvas,
        fixedPosition: Float,
        positions: FloatArray,
        offset: Float
    ) {
        // Draws indices from through to-1, skipping the bottom or top entry when the axis disables
        // it. For example, 5 entries with the top disabled draw indices 0 to 3.
        val from: Int = if (mYAxis.isDrawBottomYLabelEntryEnabled()) 0 else 1
        val to: Int =
            if (mYAxis.isDrawTopYLabelEntryEnabled()) mYAxis.mEntryCount else (mYAxis.mEntryCount - 1)

        // draw
        for (i in from..to - 1) {
            var formattedLabel: String = mYAxis.getFormattedLabel(i) + "H"
            // positions interleaves x and y, so entry i's y coordinate sits at index i*2+1.
            c.drawText(
                formattedLabel,
                fixedPosition + 5,
                positions[i * 2 + 1] + offset,
                mAxisLabelPaint
            )
        }
    }
}
