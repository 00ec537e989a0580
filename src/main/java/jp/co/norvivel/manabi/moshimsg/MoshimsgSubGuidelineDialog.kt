/*
 * A dialog that lists sub-guideline codes, built and wired by its nested Builder. create inflates
 * the dialog layout and fills its ListView through MoshimsgSubGuidlineListViewAdapter. When a row
 * is tapped, the tapped code is stored in selectSubGuidelineItemValue and the dismiss listener is
 * called with BUTTON_POSITIVE. create never calls dismiss itself; the listener receives the dialog
 * and can read the stored value from it.
 */
package jp.co.norvivel.manabi.moshimsg

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.ListView
import jp.co.norvivel.manabi.R

class MoshimsgSubGuidelineDialog(
    private val dialogContext: Context,
    themeStyle: Int,
    private val subGuidelineList: List<String>
) : Dialog(dialogContext, themeStyle) {

    /**
     * Empty until a row is tapped; it then holds the raw code, such as "02", not the displayed
     * label.
     */
    var selectSubGuidelineItemValue = ""

    class Builder(val context: Context, themeStyle: Int, var subGuidelineList: List<String>) {

        var dialogContext: Context = context

        private lateinit var moshimsgSubGuidelineListViewAdapter: MoshimsgSubGuidlineListViewAdapter

        var dialogDismissListener: DialogInterface.OnClickListener? = null

        /**
         * Returns the same Builder so that calls can be chained before create.
         */
        fun withDialogDismissListener(dialogDismissListener: DialogInterface.OnClickListener): Builder {
            this.dialogDismissListener = dialogDismissListener
            return this
        }

        fun create(): MoshimsgSubGuidelineDialog {

            val dialog = MoshimsgSubGuidelineDialog(dialogContext, R.style.AppTheme_Dialog, subGuidelineList)
            dialog.setContentView(R.layout.moshimsg_sub_guideline_dialog)

            // This lookup must come after setContentView; before that, the dialog has no views to
            // find.
            val moshimsgSubGuidelineListView = dialog.findViewById<ListView>(R.id.lv_moshimsg_sub_guideline_list)

            moshimsgSubGuidelineListViewAdapter =
                MoshimsgSubGuidlineListViewAdapter(
                    context,
                    subGuidelineList
                )
            moshimsgSubGuidelineListView.adapter = moshimsgSubGuidelineListViewAdapter

            // Both the adapter and this handler use the same subGuidelineList, so a tapped
            // position always maps to the code shown in that row.
            moshimsgSubGuidelineListView.setOnItemClickListener { _, _, position, _ ->

                val selectItemValue = subGuidelineList[position]
                dialog.selectSubGuidelineItemValue = selectItemValue

                // withDialogDismissListener must have been called before any row is tapped,
                // because the !! throws when the listener is still null.
                dialogDismissListener!!.onClick(
                    dialog,
                    DialogInterface.BUTTON_POSITIVE
                )

            }

            return dialog
        }
    }
}
