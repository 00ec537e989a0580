/*
 * Shows a modal help dialog whose WebView loads the bundled calendar help page. Builder.create
 * builds the dialog, keeps it from closing on outside touches, and wires both close controls to
 * dismiss. The dialog's WebViewClient lets the help page itself load. Any other page that starts
 * loading is handed to Common.openURLIn when its URL contains manabiHost, or to Common.openURLOut
 * otherwise. After the hand-off the WebView stops and goes back, so the dialog stays on the help
 * page.
 */
package jp.co.norvivel.manabi.calendar

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext

class CalendarHelpDialog(
    context: Context,
    themeStyle: Int
) : Dialog(context, themeStyle) {

    class Builder(
        val context: Context
    ) {
        fun create(): CalendarHelpDialog {

            val manager = CalendarHelpDialog(context, R.style.InfoDialogBackground).apply dialog@{
                setContentView(R.layout.activity_calendar_help_dialog)
                setCanceledOnTouchOutside(false)

                findViewById<WebView>(R.id.wv_calendar_help).apply {
                    // The property is initialised during construction, before this apply block
                    // runs, so it is already set here.
                    webViewClient = this@dialog.webViewClient
                }.loadUrl("file:///android_asset/calendar/calendar_help.html")

                findViewById<ImageView>(R.id.iv_btn_close).setOnClickListener {
                    dismiss()
                }
                findViewById<TextView>(R.id.tv_btn_close).setOnClickListener {
                    dismiss()
                }

            }

            return manager
        }
    }

    val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Returning false lets the WebView start every navigation itself, so onPageStarted can
            // inspect the URL.
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            when {
                url==null -> return
                // The help page must pass through, or the initial load would be redirected and
                // undone.
                url.contains("file:///android_asset/calendar/calendar_help.html") -> return
                url.contains(appContext().manabiHost.toString()) -> {
                    Common.openURLIn(url,context)
                    view?.stopLoading()
                    view?.goBack()
                }
                else->{
                    Common.openURLOut(url,context)
                    view?.stopLoading()
                    view?.goBack()
                }
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }
    }
}
