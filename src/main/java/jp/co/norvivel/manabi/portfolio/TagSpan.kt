/*
 * Clickable text span that passes its tag id to a ClickTagCallback on tap. Before the callback
 * runs, onClick makes the TextView's highlight color transparent and redraws it, so the tap leaves
 * no selection tint.
 */
package jp.co.norvivel.manabi.portfolio

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.orhanobut.logger.Logger

class TagSpan(tagId: String, clickCallback: ClickTagCallback): ClickableSpan() {
    var tagId: String
    var clickCallback: ClickTagCallback
    init {
        this.tagId = tagId
        this.clickCallback = clickCallback
    }

    override fun onClick(widget: View) {
        Logger.d("click ${tagId}")
        (widget as TextView).highlightColor = Color.TRANSPARENT
        widget.invalidate()
        clickCallback.onClickTag(tagId)
    }

    override fun updateDrawState(ds: TextPaint) {
        // リンクの色や下線を付けない
    }
}
