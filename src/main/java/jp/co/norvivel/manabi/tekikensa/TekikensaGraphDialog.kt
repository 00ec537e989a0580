/*
 * A dialog whose layout is inflated in onCreate and whose close icon and close text both dismiss
 * it.
 */
package jp.co.norvivel.manabi.tekikensa

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import jp.co.norvivel.manabi.R

class TekikensaGraphDialog(context: Context, themeStyle: Int) : Dialog(context, themeStyle){
    private val dialogContext = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(dialogContext)
        // Inflating with a null parent means layout attributes on the root element get no parent
        // to apply them.
        val layout = inflater.inflate(R.layout.activity_tekikensa_graph_dialog, null)
        setContentView(layout)
        // Clips the content to the root view's outline, which normally comes from its background
        // shape.
        layout.setClipToOutline(true)
        var iv_close_button = layout.findViewById<ImageView>(R.id.iv_close_button)
        iv_close_button.setOnClickListener {
            this.dismiss()
        }
        var tv_graph_close = layout.findViewById<TextView>(R.id.tv_graph_close)
        tv_graph_close.setOnClickListener {
            this.dismiss()
        }
        return
    }
}
