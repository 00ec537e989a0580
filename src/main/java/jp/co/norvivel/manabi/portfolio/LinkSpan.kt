/*
 * Clickable text span that passes a tapped link's URL and LinkSpanType to a ClickLinkCallback, and
 * draws the link in the paint's link colour without an underline.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.orhanobut.logger.Logger

class LinkSpan(var context: Context, var linkSpanType: LinkSpanType, var url: String, var clickCallback: ClickLinkCallback) :
    ClickableSpan() {

    override fun onClick(widget: View) {
        (widget as TextView).highlightColor = Color.TRANSPARENT
        widget.invalidate()
        Logger.d("click " + url)
        clickCallback.onClickLink(url, linkSpanType)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }
}
