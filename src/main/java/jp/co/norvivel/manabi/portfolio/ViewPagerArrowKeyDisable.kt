/*
 * ViewPager that overrides arrowScroll to do nothing and return false, so arrow-key scrolling
 * neither moves focus nor changes pages. The two constructors serve creation from code and XML
 * inflation.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

class ViewPagerArrowKeyDisable : ViewPager {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    /**
     * 矢印キー処理で何も処理をしない。
     */
    override fun arrowScroll(direction: Int): Boolean {
        return false
    }
}
