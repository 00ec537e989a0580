package jp.co.norvivel.manabi.portfolio

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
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
import kotlinx.android.synthetic.main.fragment_pfo_shirase.view.*
import kotlin.jvm.JvmStatic

/**
 * A [Fragment] subclass.
 * Use the [PfoShiraseFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class PfoShiraseFragment : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    var startURL = ""
    /**
     * Keeps the WebView on the start page: every navigation goes to native screens or is handed to
     * Common.openURLIn instead of loading here.
     */
    val webViewClient = object: WebViewClient() {
        @TargetApi(24)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning true with no activity or a finishing one drops the navigation rather than
            // letting the WebView load it.
            val currentActivity = activity?: return true
            if (currentActivity.isFinishing) return true
            request?: return true
            val url = request.url?.toString() ?: return true
            Logger.d("request url $url")
            if (Common.linkToNative(url, currentActivity)) return true
            // 「about:blank」のチェック
            if (url.contains("about:blank")) return true
            Common.openURLIn(url, currentActivity)
            // Always true, so this WebView never follows a link by itself.
            return true
        }
        @TargetApi(23)
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger.d("start url $url")
            val currentActivity = activity?: return
            if (currentActivity.isFinishing) return
            url ?: return
            // Exact string match; only the start page loads in place, so any other URL reaching
            // here is handed off.
            if (url == startURL) return
            if (Common.linkToNative(url, currentActivity)) return
            Common.openURLIn(url, currentActivity)
            // Stop, then go back, so the WebView returns to the start page once the URL has been
            // opened elsewhere.
            view?.stopLoading()
            view?.goBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pfo_shirase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before loadUrl, because onPageStarted compares every started URL against it.
        startURL = appContext().manabiHost + "portfolio/news/app_news.html"
        // Appends an app name and version token to the WebView's default user agent on each view
        // creation.
        this.view!!.webview.settings.userAgentString += " ManabiNativeApp-Android/6.0.2"
        this.view!!.webview.webViewClient = webViewClient
        this.view!!.webview.loadUrl(startURL)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment PfoShiraseFragment.
         */
        @JvmStatic
        fun newInstance(): PfoShiraseFragment{
            return PfoShiraseFragment()
        }
    }
}
