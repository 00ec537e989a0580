/*
 * Shows a confirmation dialog for switching an event or open-campus participation flag between "0"
 * and "1". The change button flips the flag on the shared params object and sends it in an
 * OpenCampusJoinFlagUpdate request. Its response arrives in respOpenCampusJoinFlagUpdate. A
 * response code of "0" passes the updated params to the listener and closes the dialog. Any other
 * outcome leaves the dialog open with its error group visible.
 */
package jp.co.norvivel.manabi.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.profile.model.EventReserveHistMngUpdateParams

class ProfileOpencampusStatusUpdateDialog(inputParam: EventReserveHistMngUpdateParams, listener: UpdateListListener, context: Context, themeStyle: Int)
    : Dialog(context, themeStyle){

    var dialog: View? = null
    private var inputParam: EventReserveHistMngUpdateParams = EventReserveHistMngUpdateParams()
    private var listener: UpdateListListener? = null
    /**
     * Shown in onCreate when the flag is "0". It warns that changing the plan here does not redo a
     * cancelled application, and asks whether to mark the event as attending.
     */
    private val updateText = "学校へ直接問い合わせを行ってお申し込みを一度キャンセルした場合、マナビジョンから予定を変更するだけでは、再参加の申し込みは完了しません。\n再度お申し込みする場合は、お申し込み先の学校に直接、お問い合わせください。\n\nこのイベント・オープンキャンパスの予定を「参加予定」に変更しますか。"
    /**
     * Shown when the flag is "1". It says reservations cannot be cancelled from here, and asks
     * whether to mark the event as not attending.
     */
    private val cancelText = "お申し込みした予約は、マナビジョンからはキャンセルできません。\nキャンセルする場合は、お申し込み先の学校に直接、お問い合わせください。\n\nこのイベント・オープンキャンパスの予定を「参加しない」に変更しますか。"
    /**
     * Stays empty until a response arrives, is then set to "-1" and is replaced by the server's
     * code; only "0" counts as success.
     */
    var updateResponseCode: String = ""
    private var dialogContext: Context = context
    /**
     * Read from the constructor argument before init runs, and never updated afterwards. If the
     * dialog opens with "0", every tap sends "1", even after inputParam.joinFlg has already become
     * "1".
     */
    private val originalJoinFlg = inputParam.joinFlg


    init{
        this.inputParam = inputParam
        this.listener = listener
    }

    // 参加ステータス更新完了の通知
    interface UpdateListListener {
        fun updateOpenCampusJoinFlg(inputParam: EventReserveHistMngUpdateParams)
    }

    // ダイアログ中身の設定
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog = LayoutInflater.from(dialogContext).inflate(R.layout.activity_profile_opencampus_status_update_dialog, null)
        setContentView(dialog!!);
        dialog!!.clipToOutline = true

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val content_group = dialog!!.findViewById<LinearLayout>(R.id.ll_profile_content_group)

        // 幅を画面幅の4/5にする
        val params = content_group.layoutParams
        // Multiplying before the integer division keeps precision: a 1080 px wide display gives
        // 1080 * 4 / 5 = 864.
        params.width = windowManager.defaultDisplay.width * 4 / 5
        content_group.layoutParams = params

        // テキスト変更
        if (inputParam.joinFlg == "0") {
            dialog!!.findViewById<TextView>(R.id.tv_opencampus_status_update_text).text = updateText
        }

        // A flag other than "0" or "1" leaves whatever text the layout defines.
        if (inputParam.joinFlg == "1") {
            dialog!!.findViewById<TextView>(R.id.tv_opencampus_status_update_text).text = cancelText
        }

        // 閉じるボタン
        dialog!!.findViewById<ImageView>(R.id.iv_close_button).setOnClickListener{ this.dismiss() }
        dialog!!.findViewById<TextView>(R.id.tv_dialog_close).setOnClickListener { this.dismiss() }

        // The outer root layout also dismisses, so a tap on the area around the content closes the
        // dialog.
        dialog!!.findViewById<RelativeLayout>(R.id.rl_profile_opencampus_status_update).setOnClickListener(){ this.dismiss() }

        // 変更ボタン
        dialog!!.findViewById<RelativeLayout>(R.id.rl_opencampus_status_update_group).setOnClickListener(){
            // ステータスが0→1,  1 → 0 に変更されるようにする
            val opencampusStatus = if (originalJoinFlg == "0") {
                "1"
            } else if (originalJoinFlg == "1") {
                "0"
            } else {
                ""
            }
            // This changes the caller's params object before the request is sent. The new value is
            // always taken from the status the dialog was opened with.
            inputParam.joinFlg = opencampusStatus

            // The dialog stays open while the request runs; it closes only from the response
            // callback.
            openCampusJoinFlagUpdate(inputParam)
        }

    }

    //オープンキャンパスのステータスを更新
    private fun openCampusJoinFlagUpdate(openCampusData: EventReserveHistMngUpdateParams) {
        // No activity is passed, and the outcome is delivered only through
        // respOpenCampusJoinFlagUpdate.
        OpenCampusJoinFlagUpdate(respOpenCampusJoinFlagUpdate, null, openCampusData).execute()
    }

    private val respOpenCampusJoinFlagUpdate = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // When success is false, the error group is shown, but the code still reads the
            // response code below, so a "0" code can still dismiss the dialog.
            updateResponseCode = "-1"
            if (!base.success) {
                dialog!!.findViewById<LinearLayout>(R.id.ll_opencampus_status_updata_error_group).visibility = LinearLayout.VISIBLE
                Logger.e("opencampus history joinFlg update failed")
            }
            // The cast holds because this callback is only handed to OpenCampusJoinFlagUpdate in
            // this class.
            val theBase = base as OpenCampusJoinFlagUpdate
            updateResponseCode = theBase.responseCode

            if (updateResponseCode == "0") {
                // The listener receives the same object whose joinFlg was flipped in the click
                // handler.
                listener?.updateOpenCampusJoinFlg(inputParam)
                this@ProfileOpencampusStatusUpdateDialog.dismiss()
            } else {
                dialog!!.findViewById<LinearLayout>(R.id.ll_opencampus_status_updata_error_group).visibility = LinearLayout.VISIBLE
            }
        }
    }
}
