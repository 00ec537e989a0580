/*
 * Shows the flashcard notice layout as a dialog whose root is stretched to the activity's display
 * width. Either the close icon or the close text dismisses it.
 */
package jp.co.norvivel.manabi.ankicard

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import jp.co.norvivel.manabi.R

/**
 * 暗記カード お知らせダイアログ
 */
class NoticeNewDialog(context: Context, themeStyle: Int, var activity: Activity) : Dialog(context, themeStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ankicard_notice_new_dialog)

        // 画面幅いっぱいに広げる
        val rootView = findViewById<FrameLayout>(R.id.fl_root)
        val params = rootView.layoutParams
        val p = Point()
        // Reads the display size from the activity's window manager. Only its width is applied,
        // and the root keeps the height set in its layout.
        activity.windowManager.defaultDisplay.getSize(p)
        params.width = p.x
        rootView.layoutParams = params

        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
    }
}
