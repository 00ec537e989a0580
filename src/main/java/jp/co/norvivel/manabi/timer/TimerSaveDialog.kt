/*
 * Builds a dialog that reports that a timer record was saved or deleted, with two tappable areas
 * that each pass the dialog to a caller-supplied listener. Builder collects the listeners and the
 * flag, and create() inflates the layout, turns off dismissal on outside touch, wires the clicks
 * and picks the title. Both listeners must be set before their area is tapped, because the click
 * handlers dereference them with !!.
 */
package jp.co.norvivel.manabi.timer

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.norvivel.manabi.R

class TimerSaveDialog constructor(context: Context) : Dialog(context) {

    /**
     * saveFlg, default true, picks the "保存しました" title; false picks "削除しました".
     */
    class Builder(val context: Context, saveFlg: Boolean = true) {
        var historyClickListener: DialogInterface.OnClickListener? = null
        var timerTopClickListener: DialogInterface.OnClickListener? = null
        var flg: Boolean = saveFlg

        fun setHistoryClickListener(historyClickListener: DialogInterface.OnClickListener):Builder {
            this.historyClickListener = historyClickListener
            return this
        }

        fun setTimerTopClickListener(timerTopClickListener: DialogInterface.OnClickListener):Builder{
            this.timerTopClickListener = timerTopClickListener
            return this
        }

        fun create(): TimerSaveDialog {

            // ダイアログ設定
            val dialog = TimerSaveDialog(context)
            dialog.setContentView(R.layout.activity_timer_record_save_dialog)
            dialog.setCanceledOnTouchOutside(false)
            // The window background is made transparent so only the layout's own drawing shows.
            val window: Window? = dialog.getWindow()
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent)
            }

            // 各ボタンクリック時のリスナー設定（表示中のdialogとイベント内容がセット）
            val historyBtn = dialog.findViewById<View>(R.id.rl_history_group) as RelativeLayout
            // The listener is read when the area is tapped, not when create() runs. Both areas
            // pass BUTTON_POSITIVE, so callers can tell them apart only by which listener fires.
            historyBtn.setOnClickListener {
                this.historyClickListener!!.onClick(dialog,Dialog.BUTTON_POSITIVE)
            }

            val timerBtn = dialog.findViewById<View>(R.id.rl_timer_top_group) as RelativeLayout
            timerBtn.setOnClickListener {
                this.timerTopClickListener!!.onClick(dialog,Dialog.BUTTON_POSITIVE)
            }

            // 保存・削除を判断
            if (this.flg) {
                //保存時用の文字列セット
                val saveTitle: TextView = dialog.findViewById(R.id.tv_save_tilte)
                saveTitle.text = "保存しました"
            }
            else {
                //削除時用の文字列セット
                val delTitle: TextView = dialog.findViewById(R.id.tv_save_tilte)
                delTitle.text = "削除しました"
            }

            return dialog
        }
    }
}
