/*
 * Shows a help dialog built from activity_profile_help_dialog. Its close icon dismisses it, and
 * its mail row opens the portfolio agreement page through Common.openManabiIn.
 */
package jp.co.norvivel.manabi.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R

/**
 * ヘルプダイアログ
 */

class ProfileHelpDialog(context: Context,theme : Int): Dialog(context,theme) {
    private var dialogContext = context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated with no parent and set as the content view once, when the dialog
        // is first created.
        val dialogView = LayoutInflater.from(dialogContext).inflate(R.layout.activity_profile_help_dialog, null)
        setContentView(dialogView)

        // Clips the content to the view's outline, so children follow the background's shape, such
        // as rounded corners.
        dialogView.clipToOutline = true

        val closeButton = dialogView.findViewById<ImageView>(
            R.id.iv_inf_close
        )

        closeButton.setOnClickListener {
            dismiss()
        }

        val mailregiste = dialogView.findViewById<RelativeLayout>(
            R.id.rl_mail_registe
        )

        // マナビインのページを開く
        mailregiste.setOnClickListener {
            // A relative path is handed to Common.openManabiIn with the dialog's context; the
            // dialog stays open.
            Common.openManabiIn("wi/portfolio/agree/InputAction.do", context)
        }
    }
}
