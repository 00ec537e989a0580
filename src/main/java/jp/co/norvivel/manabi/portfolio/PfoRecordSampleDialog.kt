/*
 * Shows a record sample text in a rounded dialog with a close icon that dismisses it. The text is
 * passed in at construction and placed in the TextView when onCreate inflates the layout.
 * clipToOutline on the root and on the text view clips their content to the background outlines.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import jp.co.norvivel.manabi.R

class PfoRecordSampleDialog(context: Context, themeStyle: Int, private var recordSample: String): Dialog(context, themeStyle) {
    private var dialogContext = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(dialogContext).inflate(R.layout.activity_pfo_record_sample_dialog, null)
        setContentView(view)

        view.clipToOutline = true
        val tvRecordSample = view.findViewById<TextView>(R.id.tv_record_sample)
        tvRecordSample.clipToOutline = true
        tvRecordSample.text = recordSample
        view.findViewById<ImageView>(R.id.iv_record_close).setOnClickListener {
            dismiss()
        }
    }
}
