/*
 * A ListView that is measured at the height of all its rows, for use inside a scrolling parent.
 */
package jp.co.norvivel.manabi.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * スクロールビューの中で全ての行を表示するListView
 */
class ListViewNest(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    /**
     * 高さを全行分に広げる
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST with a very large bound lets ListView add up every row's height. The shift keeps
        // the size within MeasureSpec's value bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
