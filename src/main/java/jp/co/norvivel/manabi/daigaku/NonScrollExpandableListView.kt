/*
 * Makes an ExpandableListView measure its full content height, so a surrounding ScrollView does
 * the scrolling and the list shows every group and child row at once.
 */
package jp.co.norvivel.manabi.daigaku

import android.content.Context
import android.util.AttributeSet
import android.widget.ExpandableListView

/**
 * 全行の高さで計測するExpandableListView（ScrollView内で使用）
 */
class NonScrollExpandableListView : ExpandableListView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST with the largest size that fits MeasureSpec's value bits lets the list add up
        // all its rows, and the parent's height limit is not passed on.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
