/*
 * Builds the confirm dialog shown before the diagnosis results open. It lets the user save the
 * data to the server or, when flg is set, view the results without saving. The save button sends a
 * TekikensaSave request. Its callback, held by the Builder, opens the error screen or the result
 * screen once the server answers, while the dialog is dismissed as soon as the request is sent.
 * Both buttons pass through isFastClick, so a second tap within the delay does nothing.
 */
package jp.co.norvivel.manabi.tekikensa

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.TextView

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.tekikensa.model.TekikensaSaveData

class TekikensaSaveDialog(context: Context, themeStyle: Int) : Dialog(context, themeStyle) {
    class Builder(val context: Context, var saveData: TekikensaSaveData, var flg: Boolean = false) {

        /**
         * Goes to the error screen when the request itself failed or the server reported no
         * success, and to the result screen otherwise. The context must be an Activity for the
         * error branches.
         */
        private val tekikensaSaveInfo = object : RequestCallback {
            override fun response(base: BaseRequest) {
                if (!base.success) {
                    Logger.e("save tekikensa data failed")
                    val intent = Intent(context, ErrorActivity::class.java)
                    // ERROR画面へ遷移
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    (context as Activity).finish()
                    return
                }
                val result = (base as TekikensaSave).result
                if (!result.success) {
                    Logger.e("save tekikensa data failed")
                    val intent = Intent(context, ErrorActivity::class.java)
                    // ERROR画面へ遷移
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    (context as Activity).finish()
                } else {
                    // 次画面へ遷移
                    val intent = Intent(context, TekikensaResultActivity::class.java)
                    // Only the success path keeps the current task and Activity; the error paths
                    // start a new task and finish the caller.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                }
            }
        }

        /**
         * 二重タップ対策用
         * リトライ時間(msec)
         */
        private val MIN_CLICK_DELAY_TIME = 2000

        /**
         * 二重タップ対策用
         * 最終クリック時間保持
         */
        private var lastClickTime: Long = 0

        fun create(): TekikensaSaveDialog {
            val dialog = TekikensaSaveDialog(context, R.style.InfoDialogBackground)
            dialog.setContentView(R.layout.activity_tekikensa_save_dialog)
            // Taps outside the dialog do not close it, so the user has to choose one of the
            // buttons.
            dialog.setCanceledOnTouchOutside(false)
            // 表示・非表示の切り替え
            if (flg) {
                dialog.findViewById<TextView>(R.id.tv_save_comment).visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.tv_nosave_start).visibility = View.VISIBLE
                // 「保存しないでスタート」ボタンを下線付きにする
                dialog.findViewById<TextView>(R.id.tv_nosave_start).paint.flags = Paint.UNDERLINE_TEXT_FLAG
                dialog.findViewById<TextView>(R.id.tv_nosave_start).setOnClickListener {
                    if (isFastClick()) {
                        GA.event("member_diagnosis_result_nosave_click")
                        // ボタン非表示
                        dialog.findViewById<TextView>(R.id.tv_nosave_start).visibility = View.INVISIBLE
                        // 保存データを保持
                        appContext().tekikensaSaveData = saveData
                        val intent = Intent(context, TekikensaResultActivity::class.java)
                        intent.putExtra("noSaveFlg", true)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(intent)
                        dialog.dismiss()
                    }
                }
            } else {
                dialog.findViewById<TextView>(R.id.tv_save_comment).visibility = View.INVISIBLE
                dialog.findViewById<TextView>(R.id.tv_nosave_start).visibility = View.INVISIBLE
            }
            dialog.findViewById<TextView>(R.id.tv_resultview_start).setOnClickListener {
                if (isFastClick()) {
                    // Hiding the button right away keeps it from being tapped again while the
                    // dialog closes.
                    dialog.findViewById<TextView>(R.id.tv_resultview_start).visibility = View.INVISIBLE
                    GA.event("member_diagnosis_result_save_click")
                    // 各種保存
                    tekikensaSave()
                    dialog.dismiss()
                }
            }

            return dialog
        }

        private fun tekikensaSave() {
            // 適職診断保存
            val request = TekikensaSave(tekikensaSaveInfo, null, saveData)
            // The request is built with a null activity, so the callback navigates with the
            // Builder's context.
            request.execute()
        }

        /**
         * Returns true when at least MIN_CLICK_DELAY_TIME ms have passed since the previous call,
         * and records the time of every call, accepted or not. With taps at t=10000, 11500 and
         * 13000, only the first passes: 11500-10000 and 13000-11500 are both 1500, which is below
         * 2000.
         */
        fun isFastClick(): Boolean {
            var flag = false
            val curClickTime = System.currentTimeMillis()
            if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
                flag = true
            }
            lastClickTime = curClickTime
            return flag
        }
    }
}
