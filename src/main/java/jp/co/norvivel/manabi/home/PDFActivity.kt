/*
 * Shows a PDF given by the "url" extra. DownloadPDF fetches it, and respData hides the progress
 * bar and renders the bytes in the PDFView.
 */
package jp.co.norvivel.manabi.home

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import com.github.barteksc.pdfviewer.PDFView

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback

class PDFActivity : ManabiBaseActivity() {

    val respData = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // The cast assumes respData is passed only to DownloadPDF; with null data the bar
            // hides and the view stays empty.
            val data = (base as DownloadPDF).data
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            if (data != null) {
                findViewById<PDFView>(R.id.pdfView)
                        .fromBytes(data)
                        .load()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)

        // Without a url extra no download starts and the progress bar stays visible.
        val url = intent.getStringExtra("url")
        url?.let {
            DownloadPDF(it, respData, this).execute()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume so the PDF screen follows device rotation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
