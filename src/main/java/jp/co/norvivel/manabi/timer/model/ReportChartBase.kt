/*
 * A bar chart that, during the library's init, swaps in the ReprotBarChartRenderer and a bar
 * highlighter. It also pads the x axis by half a unit at each end, so the first and last bars have
 * room.
 */
package jp.co.norvivel.manabi.timer.model

import android.content.Context
import android.util.AttributeSet
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.highlight.BarHighlighter

class ReportChartBase : BarChart {
    constructor (context: Context?) : super(context)
    constructor (context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor (context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    override fun init() {
        super.init()
        mRenderer = ReprotBarChartRenderer(this, mAnimator, mViewPortHandler)
        setHighlighter(BarHighlighter(this))
        xAxis.setSpaceMin(0.5f)
        xAxis.setSpaceMax(0.5f)
    }


}
