/*
 * Builds a help dialog whose only control is a close button. Builder.create() sets the layout,
 * stops an outside touch from closing the dialog, and routes the close tap to the listener stored
 * by setCloseButtonListener. That listener must be set before the tap.
 */
package jp.co.norvivel.manabi.camera

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import jp.co.norvivel.manabi.R

/**
 * カメラのヘルプダイアログ
 * @see Dialog
 */
class HelpDialog(context: Context, themeStyle: Int) : Dialog(context, themeStyle) {
    class Builder(val context: Context) {
        var closeButtonListener: DialogInterface.OnClickListener? = null

        fun setCloseButtonListener(
            closeButtonListener: DialogInterface.OnClickListener
        ): Builder {
            this.closeButtonListener = closeButtonListener
            return this
        }

        fun create(): HelpDialog {
            val dialog = HelpDialog(context, R.style.InfoDialogBackground)
            dialog.setContentView(R.layout.activity_help_dialog)
            // ダイアログ外のタッチでは閉じない
            dialog.setCanceledOnTouchOutside(false)

            val closeButton = dialog.findViewById<View>(R.id.close_button) as ImageView
            // Nothing here dismisses the dialog, so the listener must do it; an unset listener
            // makes the !! throw on the tap.
            closeButton.setOnClickListener { closeButtonListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE) }
            return dialog
        }
    }
}
