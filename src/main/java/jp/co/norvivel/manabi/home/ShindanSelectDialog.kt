/*
 * Shows a full-width dialog with two start cards and two close controls. Choosing either card
 * first dismisses the dialog, then forwards the click to the matching listener passed in by the
 * caller. The width comes from the given activity's display, not from the dialog's own window.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import jp.co.norvivel.manabi.R

class ShindanSelectDialog(context: Context, themeStyle: Int, var activity: Activity, var tekikensaButtonListener: View.OnClickListener, var monshinButtonListener: View.OnClickListener) : Dialog(context, themeStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shindan_select_dialog)

        val rootView = findViewById<FrameLayout>(R.id.fl_root)
        val params = rootView.layoutParams
        // Forcing the root view to the display width keeps the layout from shrinking to the
        // theme's default dialog width.
        params.width = getScreenWidth(activity)
        rootView.layoutParams = params

        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
        findViewById<CardView>(R.id.cv_tekikensa_start).setOnClickListener {
            // Dismissing first means the dialog is already closed when the listener runs, for
            // example when it opens another screen.
            dismiss()
            tekikensaButtonListener.onClick(it) }

        findViewById<CardView>(R.id.cv_monshin_start).setOnClickListener {
            dismiss()
            monshinButtonListener.onClick(it) }
    }

    private fun getScreenWidth(activity: Activity): Int {
        val p = Point()
        val d = activity.windowManager.defaultDisplay
        d.getSize(p)
        // p.x is the display width in pixels for the current rotation.
        return p.x
    }

}
