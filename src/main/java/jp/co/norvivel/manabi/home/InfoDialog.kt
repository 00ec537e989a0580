/*
 * Shows a full-screen notice dialog whose content comes from an InfomationDialogItem: an image
 * loaded through Glide, or text or HTML in a WebView with fixed padding CSS. onCreate sizes the
 * root to the display minus the status bar, wires the close and action taps, and sets up a
 * checkbox whose state is mirrored in isShowChecked. Action taps go to actionButtonListener with
 * BUTTON_NEGATIVE, so the caller must set that listener before the dialog can be acted on.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowInsets
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView

import aws.model.InfomationDialogItem

import com.bumptech.glide.Glide

import jp.co.norvivel.manabi.R

class InfoDialog(
    context: Context,
    themeStyle: Int,
    var activity: Activity,
    private val infoDialogModel: InfomationDialogItem,
    var actionButtonListener: DialogInterface.OnClickListener? = null,
) : Dialog(context, themeStyle) {


    /**
     * Mirrors the checkbox; setting it before onCreate runs pre-checks the box for notices other
     * than "once" and "emergency".
     */
    var isShowChecked = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_dialog)
        val layoutParams = findViewById<FrameLayout>(R.id.fl_root).layoutParams

        // API 30 and later read the status bar inset from the window metrics; older versions read
        // the system status_bar_height dimension.
        val statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val statusBarInsets = activity.windowManager
                .currentWindowMetrics.windowInsets
                .getInsets(WindowInsets.Type.statusBars())
            statusBarInsets.top
        } else {
            getStatusBarHeight()
        }
        var point = Point()
        activity.windowManager.defaultDisplay.getSize(point)
        layoutParams.width = point.x
        // Example: a 1080x2400 display with a 63-pixel status bar gives a root of 1080 by 2337.
        layoutParams.height = point.y - statusBarHeight
        findViewById<FrameLayout>(R.id.fl_root).layoutParams = layoutParams

        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            this.dismiss()
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            this.dismiss()
        }
        // Only "image", "text" and "html" are handled; any other bodyType loads no content and
        // hides neither layout.
        when (infoDialogModel.bodyType) {
            "image" -> {
                Glide.with(context)
                    .load(infoDialogModel.body ?: "")
                    .fitCenter()
                    .dontAnimate()
                    .into(findViewById<ImageView>(R.id.iv_content))
                findViewById<LinearLayoutCompat>(R.id.ll_webview).visibility = View.GONE
            }
            "text" -> {
                // The text is HTML-escaped so that it shows literally, and newlines then become
                // <br> to keep the line breaks; the html case skips the escaping.
                val data = TextUtils.htmlEncode(infoDialogModel.body ?: "").replace("\n", "<br>")
                val customcss = "<style>body {padding-top: 25px; margin-left:16px; margin-right:12px;}</style>"
                findViewById<WebView>(R.id.wv_content).loadDataWithBaseURL(null, customcss + data, "text/html", "UTF-8", null)
                findViewById<LinearLayout>(R.id.ll_image).visibility = View.GONE
            }
            "html" -> {
                val data = infoDialogModel.body ?: ""
                val customcss = "<style>body {padding-top: 25px; margin-left:16px; margin-right:12px;}</style>"
                findViewById<WebView>(R.id.wv_content).loadDataWithBaseURL(null, customcss + data, "text/html", "UTF-8", null)
                findViewById<LinearLayout>(R.id.ll_image).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_action_button).text = infoDialogModel.buttonLabel
        findViewById<TextView>(R.id.tv_action_button_wv).text = infoDialogModel.buttonLabel
        findViewById<CardView>(R.id.action_button).setOnClickListener {
            // actionButtonListener is dereferenced with !!, so it must be set before either button
            // is tapped.
            actionButtonListener!!.onClick(this,DialogInterface.BUTTON_NEGATIVE)
        }
        findViewById<CardView>(R.id.action_button_wv).setOnClickListener {
            actionButtonListener!!.onClick(this,DialogInterface.BUTTON_NEGATIVE)
        }
        // Unless action is "default", tapping the image also triggers the action.
        if (!TextUtils.equals(infoDialogModel.action,"default")){

            findViewById<ImageView>(R.id.iv_content).setOnClickListener {
                actionButtonListener!!.onClick(this,DialogInterface.BUTTON_NEGATIVE)
            }
        }
        // The action buttons show only for a non-empty label that is neither "close" nor "閉じる".
        var supportAction = if (infoDialogModel.buttonLabel.length>0 && infoDialogModel.buttonLabel != "close" && infoDialogModel.buttonLabel != "閉じる") true else false
        findViewById<CardView>(R.id.action_button).visibility = if (supportAction) View.VISIBLE else View.GONE
        findViewById<CardView>(R.id.action_button_wv).visibility = if (supportAction) View.VISIBLE else View.GONE

        // For "once" and "emergency" the box is forced to checked and its row is hidden, so the
        // user cannot untick it.
        if(TextUtils.equals(infoDialogModel.displayCount,"once")) {
            findViewById<AppCompatCheckBox>(R.id.show_checkbox).isChecked = true
            findViewById<LinearLayout>(R.id.fl_check).visibility = View.GONE
        }else if (TextUtils.equals(infoDialogModel.displayCount,"emergency")) {
            findViewById<AppCompatCheckBox>(R.id.show_checkbox).isChecked = true
            findViewById<LinearLayout>(R.id.fl_check).visibility = View.GONE
        }else {
            // Any other displayCount starts from isShowChecked, and the box can be changed.
            findViewById<AppCompatCheckBox>(R.id.show_checkbox).isChecked = isShowChecked
            findViewById<AppCompatCheckBox>(R.id.show_checkbox).isEnabled = true
        }

        findViewById<AppCompatCheckBox>(R.id.show_checkbox).setOnCheckedChangeListener { _, checked ->
            findViewById<AppCompatCheckBox>(R.id.show_checkbox).isChecked = checked
            // Keeps isShowChecked in step with the box, so the choice can be read from
            // isShowChecked after the dialog closes.
            isShowChecked = checked
        }
    }




    /**
     * Hides the checkbox and its label text.
     */
    fun hideCheck(){
        // findViewById may return null here, so a missing view is skipped.
        var checkbox = findViewById<AppCompatCheckBox>(R.id.show_checkbox)
        checkbox?.apply {
            visibility = View.GONE
        }
        var tvcontent = findViewById<TextView>(R.id.show_checkbox_content)
        tvcontent?.apply {
            visibility = View.GONE
        }
    }

    private fun getStatusBarHeight(): Int{
        val system = Resources.getSystem()
        // Returns the platform's status_bar_height dimension in pixels; it is used only below API
        // 30.
        return system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android"))
    }


}
