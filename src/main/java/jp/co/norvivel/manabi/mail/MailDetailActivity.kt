/*
 * Shows one mail, chosen by the "id" intent extra, as HTML in a WebView. onCreate looks the id up
 * in appMail(). If it is absent and the "push" extra is true, requestMails fetches the list and
 * fetchMailDataDone repeats the lookup; if it is absent and push is false, nothing is rendered.
 * Every link the page tries to open is intercepted by webViewClient and handed to native screens,
 * in-app pages or an external browser, so the WebView itself only ever shows the rendered mail.
 */
package jp.co.norvivel.manabi.mail

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appMail

class MailDetailActivity : ManabiBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mail_detail)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<View>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        val web: WebView = findViewById(R.id.webview)
        web.webViewClient = webViewClient

        val push = intent.extras?.getBoolean("push") ?: false
        val id = intent.extras?.getString("id") ?: ""

        val item = appMail().findById(id)
        item?.run {
            showMail(item, push)
        } ?: run {
            // Mail not loaded yet when opened from a push notification
            if (push) {requestMails()}
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Both overrides route every navigation through Common.linkToNative and then openURL, so the
     * mail page is never replaced inside this WebView.
     */
    val webViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            if (Common.linkToNative(url, this@MailDetailActivity)) {
                return true
            } else {
                openURL(url)
            }
            // Returning true on both branches cancels the WebView's own load.
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger.d("page start $url")
            // The mail is loaded with manabiHost as its base URL, so that load has to pass through
            // untouched.
            if (url == appContext().manabiHost) {
                return
            }

            url?.let {
                if (!Common.linkToNative(url, this@MailDetailActivity)) {
                    openURL(url)
                }
                // Navigation that slips past shouldOverrideUrlLoading is stopped and undone after
                // the link has been handed off.
                view?.stopLoading()
                view?.goBack()
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {

        }

        fun openURL(url: String) {
            if (url.split("?").first().contains(appContext().manabiFlag)) {
                Common.openURLIn(url, this@MailDetailActivity)
            } else {
                Common.openURLOut(url, this@MailDetailActivity)
            }
        }

    }

    fun showMail(data: MailItem, push: Boolean) {
        if (!data.alppeadFlg) setRead(data)
        // Sender and title are HTML-escaped, but infCnts goes into the third %s as raw HTML so the
        // mail's own markup renders.
        val html = String.format(htmlTemplate, TextUtils.htmlEncode(data.senderNm), TextUtils.htmlEncode(data.titl), data.infCnts)
        val web: WebView = findViewById(R.id.webview)
        web.loadDataWithBaseURL(appContext().manabiHost.toString(), html, "text/html; charset=utf-8", "UTF-8", appContext().manabiHost.toString())
    }

    /**
     * The progress bar replaces the WebView until RequestMailGet calls back into
     * fetchMailDataDone.
     */
    fun requestMails() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        findViewById<WebView>(R.id.webview).visibility = View.INVISIBLE
        RequestMailGet(object : RequestCallback {
            override fun response(base: BaseRequest) {
                fetchMailDataDone()
            }
        }, this).execute()
    }

    fun fetchMailDataDone() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
        findViewById<WebView>(R.id.webview).visibility = View.VISIBLE
        Common.updateAppBadge()
        // Extras are read again, so the lookup repeats against the freshly fetched list; if the id
        // is still missing, the WebView is left visible but empty.
        val push = intent.extras?.getBoolean("push") ?: false
        val id = intent.extras?.getString("id") ?: ""
        val item = appMail().findById(id)
        item?.run {
            showMail(item, push)
        }
    }

    fun setRead(data: MailItem) {
        // The local flag is set at once, without waiting for RequsetMailSetRead's outcome, before
        // the badge is refreshed.
        data.alppeadFlg = true
        RequsetMailSetRead(data).execute()
        Common.updateAppBadge()
    }

}
