/*
 * Shows a title and body in a dialog widened to the screen width, closed by either the icon or the
 * text button. When html is true, the body is parsed as HTML in compact mode and its links can be
 * tapped. Otherwise the body is shown as plain text.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat

import jp.co.norvivel.manabi.R

/**
 * タイトルと本文を表示するダイアログ。html が true の場合は本文を HTML として表示する
 */
class BaseDialog(
    context: Context,
    themeStyle: Int,
    var activity: Activity,
    private val title: String,
    private val content: String,
    private val html: Boolean = false
) : Dialog(context, themeStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_dialog)
        // 画面幅いっぱいに表示する
        val rootView = findViewById<FrameLayout>(R.id.fl_root)
        val params = rootView.layoutParams
        // widthPixels is the screen width in pixels, and the height stays as the layout defines
        // it.
        params.width = activity.resources.displayMetrics.widthPixels
        rootView.layoutParams = params

        findViewById<TextView>(R.id.tv_title).text = title
        val tvContent = findViewById<TextView>(R.id.tv_content)
        if (html) {
            tvContent.text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT)
            // Without LinkMovementMethod, links in the parsed HTML would be displayed but would
            // not respond to taps.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
        } else {
            tvContent.text = content
        }

        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
    }
}
