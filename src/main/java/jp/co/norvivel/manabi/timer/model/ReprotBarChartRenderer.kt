/*
 * Draws the bars of an MPAndroidChart bar chart as thick round-capped vertical lines filled with
 * vertical gradients, and draws highlights in the same style. drawDataSet may first paint
 * full-height shadow rectangles. It then fills the inherited bar buffer with pixel coordinates and
 * walks it four floats per bar, choosing a gradient from each entry's y value. drawHighlighted
 * maps each highlight to a bar rectangle with the inherited prepareBarHighlight and strokes a
 * wider line down its centre. Both methods use paints built in init and set up again on every
 * call.
 */
package jp.co.norvivel.manabi.timer.model

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.highlight.Range
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Subclass of BarChartRenderer that keeps the base class's buffers and viewport checks and
 * replaces only how bars and highlights are painted.
 */
class ReprotBarChartRenderer(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) :
    BarChartRenderer(chart, animator, viewPortHandler) {
    /**
     * rect buffer for the background bar shadows
     */
    private val mBarShadowRectBuffer = RectF()

    /**
     * Recreates the inherited paints. The black colour and alpha 120 given to the highlight paint
     * are overwritten in drawHighlighted by each data set's own highlight colour and alpha.
     */
    init {
        mChart = chart
        mHighlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mHighlightPaint.setColor(Color.rgb(0, 0, 0))
        mHighlightPaint.setAlpha(120)
        mShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mShadowPaint.setStyle(Paint.Style.FILL)
        mBarBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mBarBorderPaint.setStyle(Paint.Style.STROKE)
    }

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        val trans = mChart!!.getTransformer(dataSet.axisDependency)
        mBarBorderPaint.setColor(dataSet.barBorderColor)
        mBarBorderPaint.strokeWidth = Utils.convertDpToPixel(dataSet.barBorderWidth)
        // A border is only stroked when the data set's border width is above zero, even though the
        // stroke width is set regardless.
        val drawBorder = dataSet.barBorderWidth > 0.0f
        val phaseX = mAnimator.phaseX
        val phaseY = mAnimator.phaseY

        // draw the bar shadow before the values
        if (mChart!!.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.barShadowColor)
            val barData = mChart.getBarData()
            val barWidth = barData.barWidth
            val barWidthHalf = barWidth / 2.0f
            var x: Float
            var i = 0
            // Limits shadows to the part of the set the X animation has revealed, for example 10
            // entries at phaseX 0.35 gives ceil(3.5) = 4 shadows, and never more than entryCount.
            val count = Math.min(
                Math.ceil(
                    dataSet.entryCount.toFloat().toDouble() * phaseX
                ).toInt(),
                dataSet.entryCount
            )
            while (i < count) {
                val e = dataSet.getEntryForIndex(i)
                x = e.x
                mBarShadowRectBuffer.left = x - barWidthHalf
                mBarShadowRectBuffer.right = x + barWidthHalf
                trans!!.rectValueToPixel(mBarShadowRectBuffer)
                // Skips bars whose right edge is still left of the content area, and stops at the
                // first bar starting past the right edge, since every later bar lies further
                // right.
                if (!mViewPortHandler.isInBoundsLeft(mBarShadowRectBuffer.right)) {
                    i++
                    continue
                }
                if (!mViewPortHandler.isInBoundsRight(mBarShadowRectBuffer.left)) {
                    break
                }
                mBarShadowRectBuffer.top = mViewPortHandler.contentTop()
                mBarShadowRectBuffer.bottom = mViewPortHandler.contentBottom()
                c.drawRect(mBarShadowRectBuffer, mShadowPaint)
                i++
            }
        }

        // initialize the buffer
        val buffer = mBarBuffers[index]
        // The buffer is fed in value space and then converted to pixels in place, so every read
        // below is in screen coordinates.
        buffer.setPhases(phaseX, phaseY)
        buffer.setDataSet(index)
        buffer.setInverted(mChart.isInverted(dataSet.axisDependency))
        buffer.setBarWidth(mChart.getBarData().barWidth)
        buffer.feed(dataSet)
        trans!!.pointValuesToPixel(buffer.buffer)

        // With one colour the paint colour is set once, but a gradient shader is still assigned to
        // each bar below.
        val isSingleColor = dataSet.colors.size == 1

        if (isSingleColor) {
            mRenderPaint.setColor(dataSet.color)
        }

        var j = 0
        while (j < buffer.size()) {
            // Each bar takes four floats in the buffer: left, top, right, bottom. So j + 2 is the
            // right edge, and j / 4 is the entry index for an unstacked set.
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer.get(j + 2))) {
                j += 4
                continue
            }
            if (!mViewPortHandler.isInBoundsRight(buffer.buffer.get(j))) {
                break
            }

            if (!isSingleColor) {
                // With more than one colour the gradient is picked by entry y: above 140 uses the
                // first pair, below 30 the second, and anything from 30 to 140 the third.
                if (dataSet.getEntryForIndex(j / 4).y > 140) {
                    // Each gradient runs vertically from this bar's top pixel to its bottom pixel
                    // and is clamped outside it, so it must be rebuilt per bar.
                    val gradient = LinearGradient(
                        0F,
                        buffer.buffer.get(j + 1),
                        0F,
                        buffer.buffer.get(j + 3),
                        Color.parseColor("#14B9F0"),
                        Color.parseColor("#C1ECFA"),
                        Shader.TileMode.CLAMP
                    )
                    mRenderPaint.setShader(gradient)
                } else if (dataSet.getEntryForIndex(j / 4).y < 30) {

                    val gradient = LinearGradient(
                        0F,
                        buffer.buffer.get(j + 1),
                        0F,
                        buffer.buffer.get(j + 3),
                        Color.parseColor("#70AAFD"),
                        Color.parseColor("#0D70FC"),
                        Shader.TileMode.CLAMP
                    )
                    mRenderPaint.setShader(gradient)
                } else {
                    val gradient = LinearGradient(
                        0F,
                        buffer.buffer.get(j + 1),
                        0F,
                        buffer.buffer.get(j + 3),
                        Color.parseColor("#71A4A7"),
                        Color.parseColor("#0E9355"),
                        Shader.TileMode.CLAMP
                    )
                    mRenderPaint.setShader(gradient)
                }
            } else {
                val gradient = LinearGradient(
                    0F,
                    buffer.buffer.get(j + 1),
                    0F,
                    buffer.buffer.get(j + 3),
                    Color.parseColor("#15BAF0"),
                    Color.parseColor("#81DCFA"),
                    Shader.TileMode.CLAMP
                )
                mRenderPaint.setShader(gradient)
            }
            // Despite the names, left holds the bar's pixel width and top holds its left edge.
            // With left edge 100 and right edge 140, the width is 40, so both line ends sit at x =
            // 120, the bar's centre.
            val left = buffer.buffer.get(j + 2) - buffer.buffer.get(j)
            val top = buffer.buffer.get(j)
            // each bar is drawn as a thick line with rounded caps along its center
            mRenderPaint.setStrokeCap(Paint.Cap.ROUND)
            // The fixed stroke width of 70 pixels sets the bar's drawn thickness, whatever the
            // chart's bar width.
            mRenderPaint.strokeWidth = 70F
            c.drawLine(
                top + left / 2,
                buffer.buffer.get(j + 1),
                buffer.buffer.get(j + 2) - left / 2,
                buffer.buffer.get(j + 3),
                mRenderPaint
            )
            if (drawBorder) {
                c.drawLine(
                    buffer.buffer.get(j) + left / 2,
                    buffer.buffer.get(j + 1),
                    buffer.buffer.get(j + 2) - left / 2,
                    buffer.buffer.get(j + 3),
                    mBarBorderPaint
                )
            }
            j += 4
        }
    }

    /**
     * Draws each highlight as an 80 pixel round-capped vertical line over the highlighted bar or
     * stack segment.
     */
    override fun drawHighlighted(c: Canvas, indices: Array<Highlight>) {

        val barData = mChart!!.getBarData()

        for (high in indices) {
            var
                    set = barData.getDataSetByIndex(high.dataSetIndex)

            // Skips highlights whose data set index finds no set, or whose set has highlighting
            // turned off.
            if (set == null || !set.isHighlightEnabled()) continue

            val e = set.getEntryForXValue(high.x, high.y)

            if (!isInBoundsX(e, set)) continue

            val trans = mChart!!.getTransformer(set.axisDependency)

            mHighlightPaint.setColor(set.getHighLightColor())
            mHighlightPaint.setAlpha(set.getHighLightAlpha())
            // Stack handling applies only when the highlight names a stack segment and the entry
            // really holds stacked values.
            var isStack = if (high.stackIndex >= 0 && e.isStacked) true else false

            val y1: Float
            val y2: Float
            var bottom: Float = 0F

            if (isStack) {

                // Full-bar highlighting spans from the positive sum down to the negated negative
                // sum. Otherwise only the selected segment's range is covered.
                if (mChart!!.isHighlightFullBarEnabled()) {

                    y1 = e.getPositiveSum()
                    y2 = -e.getNegativeSum()
                } else {
                    val range: Range = e.ranges.get(high.getStackIndex());

                    y1 = range.from
                    y2 = range.to
                }
            } else {
                // An unstacked bar is highlighted from its value down to zero.
                y1 = e.y
                y2 = 0.0f
            }



            // prepareBarHighlight fills mBarRect in pixels from these values and half the bar
            // width. setHighlightDrawPos then records where the highlight is drawn.
            prepareBarHighlight(e.x, y1, y2, barData.barWidth / 2f, trans)
            setHighlightDrawPos(high, mBarRect)
            mHighlightPaint.setStrokeCap(Paint.Cap.ROUND)
            bottom = mBarRect.top
            mHighlightPaint.strokeWidth = 80F
            c.drawLine(
                mBarRect.centerX(),
                mBarRect.top,
                mBarRect.centerX(),
                mBarRect.bottom,
                mHighlightPaint
            )
        }
    }


}
