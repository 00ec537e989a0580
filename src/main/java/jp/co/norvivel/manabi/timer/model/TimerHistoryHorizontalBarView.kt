/*
 * Draws one row per HoBarEntity: the label at the left edge, a colored bar scaled against the
 * largest count, and the count as hours and minutes just past the bar's end. setHoBarData swaps in
 * a copy of the list and asks for a redraw. onDraw reads that reference once, so a swap during
 * drawing cannot mix two lists in one frame.
 */
package jp.co.norvivel.manabi.timer.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 勉強履歴ヘッダーの教科別横棒グラフ。1行に教科名・棒・時間を描き、棒の長さは最大の教科を基準にする
 */
class TimerHistoryHorizontalBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 国, 数, 英, 理, 社, 他 の順の棒の色
    private val barColors = intArrayOf(
        Color.parseColor("#E53935"),
        Color.parseColor("#1E88E5"),
        Color.parseColor("#8E24AA"),
        Color.parseColor("#43A047"),
        Color.parseColor("#FB8C00"),
        Color.parseColor("#757575")
    )
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }

    /**
     * Volatile so that a list set from a worker thread is seen by onDraw on the UI thread.
     */
    @Volatile
    private var hoBarData: List<HoBarEntity> = listOf()

    /**
     * 件数は分。ワーカースレッドから呼ばれるため、再描画はpostInvalidateで依頼する
     */
    fun setHoBarData(list: MutableList<HoBarEntity>) {
        // toList makes a new list, so later changes to the caller's list do not alter what is
        // drawn.
        hoBarData = list.toList()
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = hoBarData
        if (data.isEmpty()) return
        val rowHeight = height.toFloat() / data.size
        val labelWidth = 24 * density
        val barMaxWidth = width - labelWidth - 80 * density
        // coerceAtLeast(1) keeps the division below from dividing by zero when every count is 0;
        // all bars then have zero length.
        val max = data.maxOf { it.count }.coerceAtLeast(1)
        data.forEachIndexed { i, item ->
            val centerY = rowHeight * i + rowHeight / 2
            val textY = centerY - (paint.descent() + paint.ascent()) / 2
            // For example, with barMaxWidth 200 px and max 120, a count of 30 gives a bar that
            // ends 50 px after the label column.
            val barRight = labelWidth + barMaxWidth * item.count / max
            paint.color = Color.DKGRAY
            canvas.drawText(item.content, 0f, textY, paint)
            // Minutes are split into hours and remainder, so 135 is shown as 2時間15分.
            canvas.drawText("${item.count / 60}時間${item.count % 60}分", barRight + 4 * density, textY, paint)
            // Colors repeat from the first one when there are more than six rows.
            paint.color = barColors[i % barColors.size]
            canvas.drawRect(labelWidth, centerY - rowHeight / 4, barRight, centerY + rowHeight / 4, paint)
        }
    }
}
