package jp.co.norvivel.manabi.camera

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.IOException
import jp.co.norvivel.manabi.R

/**
 * 連続日数に応じたスタンプを表示するダイアログ
 */
class CameraPushDialog(context: Context, themeStyle: Int) : Dialog(context, themeStyle) {

    class Builder(val context: Context, var days: Int) {
        var closeButtonListener: DialogInterface.OnClickListener? = null
        /**
         * dayList and stampList are parallel arrays, so one index pairs a milestone with its stamp
         * file; for example, days = 10 gives index 2 and the file "8.png".
         */
        private val dayList = arrayOf(3, 5, 10, 20, 30)
        private val stampList = arrayOf("6.png", "7.png", "8.png", "9.png", "10.png")

        fun setCloseButtonListener(
            closeButtonListener: DialogInterface.OnClickListener
        ): Builder {
            this.closeButtonListener = closeButtonListener
            return this
        }

        fun create(): CameraPushDialog {
            val dialog = CameraPushDialog(context, R.style.InfoDialogBackground)
            dialog.setContentView(R.layout.activity_camera_push_dialog)
            // ダイアログ外のタッチでは閉じない
            dialog.setCanceledOnTouchOutside(false)

            // Index stays null for any count not in dayList, such as 4, so the dialog shows the
            // number with no image.
            var index: Int? = null
            if (days == dayList[0]) {
                index = 0
            } else if (days == dayList[1]) {
                index = 1
            } else if (days == dayList[2]) {
                index = 2
            } else if (days == dayList[3]) {
                index = 3
            } else if (days == dayList[4]) {
                index = 4
            }

            // 日数によってTextViewのテキストと画像を変更する
            val tvPushTitle = dialog.findViewById<View>(R.id.tv_push_title) as TextView
            // The title always shows the raw count, whether or not it matched a milestone.
            tvPushTitle.text = days.toString()
            val assetManager = this.context.assets
            try {
                if (index != null) {
                    // use closes the asset stream after decoding, even when decoding throws.
                    assetManager.open("stamp/" + stampList[index]).use { inputStream ->
                        val bmp = BitmapFactory.decodeStream(inputStream)
                        val ivPushImage = dialog.findViewById<View>(R.id.iv_push_image) as ImageView
                        ivPushImage.setImageBitmap(bmp)
                    }
                }
            } catch (e: IOException) {
                // A missing or unreadable stamp is only logged, and the dialog is still returned
                // without an image.
                Log.e("Camera push dialog", "IOException: $e")
            }
            val closeButton = dialog.findViewById<View>(R.id.close_button) as ImageView
            // The handler does not dismiss the dialog itself, so the listener decides that; if no
            // listener was set, the !! throws NullPointerException on the tap.
            closeButton.setOnClickListener { closeButtonListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE) }
            return dialog
        }
    }
}
