/*
 * Builds a proposal submission dialog through its Builder: the builder keeps a submit listener,
 * and create inflates the layout, blocks outside-touch dismissal, sends taps on the submit area to
 * that listener as BUTTON_POSITIVE and makes the cancel text dismiss. A listener must be set
 * before the submit area is tapped.
 */
package jp.co.norvivel.manabi.suggest

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.norvivel.manabi.R

/**
 * 提案送信のダイアログ.
 */
class SuggestSubmitDialog : Dialog {

    constructor(context: Context, themeStyle: Int) : super(context, themeStyle)

    /**
     * インナークラスのダイアログビルダー.
     */
    class Builder(
            val context: Context){

        var submitListener : DialogInterface.OnClickListener? = null

        fun setSubmitButtonListener(submitButtonListener : DialogInterface.OnClickListener) : Builder{
            this.submitListener = submitButtonListener
            return this
        }

        /**
         * ダイアログの設定と生成を行う.
         */
        fun create() : SuggestSubmitDialog{

            // ダイアログ本体の構成.
            // リソースの取得.
            val infoDialog =  SuggestSubmitDialog(context, R.style.InfoDialogBackground);
            // Content must be set before the findViewById lookups below.
            infoDialog.setContentView(R.layout.activity_suggest_submit_dialog)

            // 外側を押しても消さないようにする.
            infoDialog.setCanceledOnTouchOutside(false)

            // Held so the click lambda reads submitListener when tapped, not when create runs.
            val dialog = this;
            // OKボタン
            infoDialog.findViewById<RelativeLayout>(R.id.rl_dialog_submit).setOnClickListener({ _ ->
                dialog.submitListener!!.onClick(infoDialog, DialogInterface.BUTTON_POSITIVE)
            })

            // キャンセルボタン

            infoDialog.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener({ _ ->
                infoDialog.dismiss()
            })

            return infoDialog
        }
    }
}
