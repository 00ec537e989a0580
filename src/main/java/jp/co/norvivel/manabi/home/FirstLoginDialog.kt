/*
 * Builds a dialog with two tappable text views, each forwarding its tap to a listener stored on
 * the Builder. create inflates the layout and wires both taps, and tapping outside the dialog
 * cancels it.
 */
package jp.co.norvivel.manabi.home

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface.OnClickListener
import android.widget.TextView

import jp.co.norvivel.manabi.R

internal class FirstLoginDialog(context: Context) : Dialog(context) {
    class Builder(val context: Context) {

        var qrCodeClickListener: OnClickListener? = null
            private set
        var firstLoginClickListener: OnClickListener? = null
            private set

        fun setQrCodeClickListener(qrCodeClickListener: OnClickListener): Builder {
            this.qrCodeClickListener = qrCodeClickListener
            return this
        }

        fun setFirstLoginClickListener(firstLoginClickListener: OnClickListener): Builder {
            this.firstLoginClickListener = firstLoginClickListener
            return this
        }

        fun create(): FirstLoginDialog {

            val dialog = FirstLoginDialog(context)
            dialog.setContentView(R.layout.activity_first_login_dialog)
            dialog.setCanceledOnTouchOutside(true)

            // The listeners are read at tap time, not at create. The !! throws if the matching
            // setter was never called. Both taps pass BUTTON_POSITIVE, so only the listener tells
            // them apart.
            dialog.findViewById<TextView>(R.id.tv_start_qrcode_scan)
                .setOnClickListener { qrCodeClickListener!!.onClick(dialog, BUTTON_POSITIVE) }

            dialog.findViewById<TextView>(R.id.tv_first_login)
				.setOnClickListener { firstLoginClickListener!!.onClick(dialog, BUTTON_POSITIVE) }

            return dialog
        }

    }
}
