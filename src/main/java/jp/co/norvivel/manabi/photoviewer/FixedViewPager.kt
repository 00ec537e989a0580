/*
 * ViewPager that catches IllegalArgumentException thrown while handling touches, logs it, and
 * treats the event as unhandled so the app does not crash.
 */
package jp.co.norvivel.manabi.photoviewer

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.orhanobut.logger.Logger

/**
 * ViewPager側でIllegalArgumentExceptionが発生してクラッシュすることに対処するためのtry-catch
 */
class FixedViewPager : ViewPager {

    constructor(context : Context) : super(context)
    constructor(context : Context, attrs : AttributeSet) : super(context, attrs)

    /**
     * Returning false on failure tells the view system that this pager did not consume the touch.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            return super.onTouchEvent(event);
        } catch (e: IllegalArgumentException) {
            Logger.e(e, "")
            return false
        }
    }

    /**
     * On failure the pager declines to intercept, so the touch stays with its child views.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (e: IllegalArgumentException) {
            Logger.e(e, "")
            return false
        }
    }
}
