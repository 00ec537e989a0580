/*
 * Shows a dialog from activity_no_shibokou_dialog. The close icon and close text only dismiss it,
 * while the third control opens the shiboulist page through Common.openManabiIn and then
 * dismisses.
 */
package jp.co.norvivel.manabi.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R

class NoShibokouDialog(context: Context, themeStyle: Int) : Dialog(context, themeStyle) {
    private var dialogContext: Context = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(dialogContext).inflate(R.layout.activity_no_shibokou_dialog, null)
        setContentView(contentView)
        // Clips the inflated content to its outline, so children respect any rounded shape of the
        // layout's background.
        contentView.clipToOutline = true
        val iv_closeButton: ImageView = contentView.findViewById(R.id.iv_close_button)
        iv_closeButton.setOnClickListener{
            dismiss()
        }
        val tv_dialogClose: TextView = contentView.findViewById(R.id.tv_dialog_close)
        tv_dialogClose.setOnClickListener{
            dismiss()
        }
        val tv_shibokouListStart: TextView = contentView.findViewById(R.id.tv_shibokou_list_start)
        tv_shibokouListStart.setOnClickListener{
            Common.openManabiIn("manabimypage/web/shiboulist/index.html", context)
            dismiss()
        }
    }
}
