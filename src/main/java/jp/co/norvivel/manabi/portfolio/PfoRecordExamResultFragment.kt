/*
 * Shows an exam's grade page inside a WebView that belongs to the parent activity, and keeps that
 * WebView on a single start URL. load() looks up the activity's progress view and WebView, then
 * loads the grade page for examId. onViewCreated configures the same WebView and installs
 * webViewClient. The client sends every other URL to Common.openURLIn instead of navigating, shows
 * the progress view while a page starts, and hides menu elements once a page finishes. examId must
 * be set before load(), and load() only finds its views while the fragment is attached to an
 * activity.
 */
package jp.co.norvivel.manabi.portfolio

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext

class PfoRecordExamResultFragment : Fragment() {

    /**
     * Both views are looked up on the activity's layout, not on this fragment's inflated view, so
     * they stay null if the activity lacks those ids.
     */
    var progessExam: ViewGroup? = null
    var webview: WebView? = null

    /**
     * Invoked at the very start of onViewCreated, before the WebView settings and client are
     * applied.
     */
    var onReadyCallback: ((PfoRecordExamResultFragment) -> Unit)? = null
    /**
     * The only URL the WebView may show; set by load(). While it is empty, every requested URL
     * counts as foreign.
     */
    var startURL = ""
    var examId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pfo_record_exam, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onReadyCallback?.invoke(this)

        progessExam = activity?.findViewById(R.id.progress_exam)
        webview = activity?.findViewById(R.id.webview_basicfunc)
        val userAgent = webview?.settings?.userAgentString
        // The marker is appended only when it is absent, so configuring the shared WebView again
        // does not repeat it.
        if (userAgent?.contains(" ManabiNativeApp-Android/6.0.2") != true) {
            webview?.settings?.userAgentString = userAgent + " ManabiNativeApp-Android/6.0.2"
        }
        webview?.settings?.javaScriptEnabled = true
        webview?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webview?.settings?.domStorageEnabled = true
        webview?.webViewClient = webViewClient
    }

    val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Always returns true, so the WebView never follows a link itself. A link to another
            // page is opened through Common.openURLIn, while a link equal to startURL is simply
            // dropped.
            request?.url?.toString()?.let {
                Logger.d("request url $it")

                if (it.contains("about:blank")) {
                    return true
                }

                // Once the fragment is detached there is no activity to open the URL with, so the
                // request is swallowed.
                val activity = activity ?: return true

                if (it != startURL) {
                    Common.openURLIn(it, activity)
                }
            }

            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger.d("start url $url")
            progessExam?.visibility = View.VISIBLE

            // A foreign page that starts loading anyway is handed to openURLIn, then stopped, and
            // the WebView steps back to the previous page.
            if (url != null && url != startURL) {
                Common.openURLIn(url, activity!!)
                view?.stopLoading()
                view?.goBack()
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Runs after every load and needs jQuery on the page to hide the menuWrapper and
            // manabiApp_nodisp elements.
            webview?.loadUrl("javascript:(function() { jQuery('.menuWrapper').hide();jQuery('.manabiApp_nodisp').hide(); })()")
            progessExam?.visibility = View.GONE
        }
    }

    fun load() {
        // The views are looked up again because load() may run before onViewCreated has stored
        // them.
        progessExam = activity?.findViewById(R.id.progress_exam)
        webview = activity?.findViewById(R.id.webview_basicfunc)
        webview?.stopLoading()

        // With an empty examId the current load is still stopped, but nothing new is loaded and
        // startURL keeps its old value.
        if (examId != "") {
            // For example, examId "123" gives manabiHost +
            // "portfolio/assessment/grade/?examId=123".
            startURL = appContext().manabiHost + "portfolio/assessment/grade/?examId=$examId"
            webview?.loadUrl(startURL)
        }
    }
}
