/*
 * Runs an in-app WebView browser that loads the intent's URL with a utm_source parameter added. A
 * WebViewClient diverts native-app, external and closing links and copies stored data into the
 * page's sessionStorage. A WebChromeClient handles progress, JavaScript dialogs, permission
 * grants, file choosing and popup windows. Page scripts call back through an object registered as
 * ManabiAndroid, and window.open and window.close are rebound to it at every page start. A
 * bookmark bar keeps three buttons in step with the current URL and a list held in memory and in
 * appStorage, while leaving the screen may re-save cookies, force a login and report collected
 * daigaku IDs.
 */
package jp.co.norvivel.manabi.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import aws.model.AudienceOneExtras

import com.google.gson.Gson
import com.orhanobut.logger.Logger

import java.io.File
import java.net.URLDecoder
import java.util.Locale

import jp.co.norvivel.manabi.Bookmark
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.moshimsg.MoshiMsgTimeLineActivity

/**
 * Every lateinit view is assigned in onCreate before a listener or client is attached, so the
 * callbacks below assume onCreate ran at least as far as those assignments.
 */
class BrowserActivity : ManabiBaseActivity() {

    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var btnBackward: ImageView
    lateinit var btnForward: ImageView
    /**
     * Raised for each in-app navigation and popup, lowered by the back button and raised by the
     * forward button; in this class it is only read when win_open and onCreateWindow append it to
     * openWinHistory.
     */
    var historyIndex: Int = 0
    var openWinHistory = mutableListOf<Int>()
    /**
     * Pending file-chooser callback from the page. It is answered in onActivityResult, in
     * onRequestPermissionsResult, or with null when a newer chooser replaces it, and it is set
     * back to null each time.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    val REQUEST_PORTFOLIO_LOGIN = 1
    /**
     * REQUEST_SELECT_FILE ties the chooser launched in onShowFileChooser to onActivityResult, and
     * REQUEST_PERMISSION_CODE ties checkUploadImagePermission to onRequestPermissionsResult, so
     * these values must stay distinct.
     */
    val REQUEST_SELECT_FILE = 100
    val REQUEST_PERMISSION_CODE = 2
    val REQUEST_WEBVIEW_PERMISSION = 12345
    /**
     * In-memory copy of the saved bookmarks, filled in onCreate; each change rewrites the whole
     * list through setBookmarks.
     */
    var bookmarks = mutableListOf<Bookmark>()
    lateinit var startURL: String
    /**
     * Set once in onCreate from webEnv; isPermittedOrigin accepts page permission requests from
     * this origin or from manabiHost.
     */
    private var uploadOrigin: String = ""

    /**
     * Set true only in onPageFinished, when an SSO session key exists but the stored SNS login has
     * no session id, and never reset here; onBackPressed then clears auto-login and opens
     * LoginActivity.
     */
    var flg = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val l3 = "https://upload-s.school-portal.example"
        val l4 = "https://upload-s-d.school-portal.example"
        // A blank webEnv selects l3 and any other value selects l4. The choice decides the upload
        // origin and whether the camera and media permissions are requested below.
        val l5 = if(appStorage().webEnv.isBlank()) l3 else l4
        uploadOrigin = l5

        // Runs before the layout and first load, so the expired cookies are already flushed when
        // the first page is requested.
        removeGA()
        setContentView(R.layout.activity_browser)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        webView = findViewById<WebView>(R.id.webview)
        webView.setWebViewClient(webViewClient)

        // A missing url extra becomes an empty string. The parameter is joined with "&" when a
        // query exists and with "?" otherwise, e.g. "/a?x=1" gives "/a?x=1&utm_source=manabiapp"
        // and "/a" gives "/a?utm_source=manabiapp"; originlURL removes it again for bookmarks.
        var startURL = intent.getStringExtra("url")
        if(startURL == null) startURL = ""
        this.startURL = startURL
        this.startURL = if(this.startURL.contains("?")) this.startURL + "&utm_source=manabiapp" else this.startURL + "?utm_source=manabiapp"

        // Only start URLs on the upload origin, on API 23 or later, trigger a request. If either
        // the camera or the media-image permission is denied, both are requested together.
        if(this.startURL.startsWith(l5) && Build.VERSION.SDK_INT >= 23) {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED) ) {

                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA), REQUEST_WEBVIEW_PERMISSION)
            }
        }

        webView.webChromeClient = webChromeClient
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.domStorageEnabled = true
        val webSettings: WebSettings = webView.getSettings()
        webSettings.setGeolocationEnabled(true)
        webView.settings.run {
            // Removes the "; wv" marker from the default user agent and appends the app's own
            // token and version, so servers see the app rather than a generic WebView.
            userAgentString = userAgentString.replace("; wv","") + " ManabiNativeApp-Android/6.0.2"
        }

        // The script injected in onPageStarted calls this object by the name ManabiAndroid, so the
        // name here and in that script must match.
        webView.addJavascriptInterface(jsinterface, "ManabiAndroid")

        // The true argument also removes disk-cached files, so the first page is fetched fresh.
        webView.clearCache(true)
        webView.clearCache(true)

        progressBar = findViewById<ProgressBar>(R.id.progressbar)
        progressBar.progress = 0
        // The range 0 to 100 matches the newProgress values passed to onProgressChanged.
        progressBar.max = 100

        findViewById<View>(R.id.btn_reload).setOnClickListener {
            webView.reload()
        }
        btnBackward = findViewById<ImageView>(R.id.btn_backward)
        btnForward = findViewById<ImageView>(R.id.btn_forward)
        // Sets the starting icons. It runs again on each page start, page finish and progress
        // change.
        updateBackForward()
        btnBackward.setOnClickListener {
            webView.goBack()
            historyIndex--
        }
        btnForward.setOnClickListener {
            webView.goForward()
            historyIndex++
        }

        // Without a url extra onCreate returns here. No page loads, the bookmark list stays empty,
        // the bookmark buttons get no listeners and no download listener is set.
        intent.getStringExtra("url") ?:return
        // The first request carries manabiHost as its Referer.
        webView.loadUrl(this.startURL, mutableMapOf<String, String>("Referer" to appContext().manabiHost))

        bookmarks = appStorage().getBookmarks().toMutableList()
        findViewById<ImageView>(R.id.btn_bookmark_add).setOnClickListener(onClickAddBookmark)
        findViewById<ImageView>(R.id.btn_bookmark_remove).setOnClickListener(onClickRemoveBookmark)
        // The buttons stay disabled until onPageStarted calls updateBookmark for the loaded URL.
        setBookmarkDisable()

        webView.setDownloadListener(downloader)
    }

    override fun onResume() {
        super.onResume()
        // Clears any orientation lock on each resume, so the system chooses the orientation again.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Does nothing when the page has no title or the stripped URL is blank. Otherwise it opens a
     * dialog prefilled with the page title, and on OK saves the trimmed title with the URL minus
     * its tracking parameter.
     */
    var onClickAddBookmark = object : View.OnClickListener {
        override fun onClick(v: View?) {
            Logger.d("add")
            webView.title ?:return
            val url = originlURL(webView.url)
            if(url.isBlank()) return

            val dialog = AlertDialog.Builder(this@BrowserActivity).setTitle("お気に入り 追加")
                .setPositiveButton("OK", { dialog, id ->
                    val title = (dialog as AlertDialog).findViewById<EditText>(R.id.input_title).text.trim().toString()
                    Logger.d(title)
                    // A blank title or a URL under an excluded path closes the dialog without any
                    // change.
                    if(title.isBlank() || !bookmarkAble(url)) return@setPositiveButton

                    // addBookmark skips a URL already saved, but setBookmarkOn still runs, so the
                    // remove button shows either way.
                    addBookmark(url, title)
                    setBookmarkOn()
                })
                .setNegativeButton("キャンセル", { dialog, id ->
                })

            val view = layoutInflater.inflate(R.layout.bookmark_add, null)
            val editView = view.findViewById<EditText>(R.id.input_title)
            webView.title?.let {
                // A fixed suffix in the page title is replaced by a space before prefilling, and
                // the cursor is placed at the end of the text.
                val str = it.replace("｜ExampleCorp", " ")
                editView.setText(str)
                editView.setSelection(str.length)
            }

            dialog.setView(view)
            dialog.create().show()
        }
    }

    /**
     * Removes every entry with the same stripped URL, duplicates included, saves the whole list
     * and shows the add button again.
     */
    var onClickRemoveBookmark = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val url = originlURL(webView.url)
            if(url.isBlank()) return
            bookmarks.removeAll { it.url == url }
            appStorage().setBookmarks(bookmarks)
            setBookmarkOff()
        }
    }

    /**
     * Chooses one of three states. An already saved URL shows remove, an allowed URL shows add,
     * and an excluded URL shows disabled; a blank stripped URL leaves the buttons as they are.
     */
    fun updateBookmark(url: String?) {
        val url = originlURL(url)
        if(url.isBlank()) return
        if(hasBookmark(url)) setBookmarkOn()
        else {
            if(bookmarkAble(url)) setBookmarkOff()
            else setBookmarkDisable()
        }
    }

    /**
     * A plain prefix test against four manabiHost paths, so scheme and host must match manabiHost
     * exactly. "moshid/" needs its own entry because the "moshi/" prefix, with its slash, does not
     * match it; e.g. manabiHost + "moshi/x" and manabiHost + "moshid/x" both give false.
     */
    fun bookmarkAble(url: String): Boolean {
        val l1 = appContext().manabiHost
        val l2 = l1 + "moshid/"
        val l3 = l1 + "moshi/"
        val l4 = l1 + "seiseki/web/moshi/"
        val l5 = l1 + "portfolio/"

        if(url.startsWith(l2)) return false
        if(url.startsWith(l3)) return false
        if(url.startsWith(l4)) return false
        if(url.startsWith(l5)) return false
        return true
    }

    // Strips the tracking parameter added on start
    fun originlURL(url: String?): String {
        var url = url
        if(url == null) url = ""

        // Order matters. A non-first parameter goes with its "&", a first parameter followed by
        // others loses only "utm_source=manabiapp&" so the "?" stays, and a lone parameter goes
        // with its "?". E.g. "/a?utm_source=manabiapp&x=1" gives "/a?x=1" and
        // "/a?utm_source=manabiapp" gives "/a"; null gives "".
        url = url.replace("&utm_source=manabiapp", "")
        if(url.contains("?utm_source=manabiapp&")) url = url.replace("utm_source=manabiapp&", "")
        if(url.contains("?utm_source=manabiapp")) url = url.replace("?utm_source=manabiapp", "")

        return url
    }

    /**
     * Exact string equality, so callers must pass URLs already stripped by originlURL.
     */
    fun hasBookmark(url: String): Boolean {
        return bookmarks.any { it.url == url }
    }

    /**
     * A URL already in the list is ignored, so the list holds at most one entry per URL added
     * here.
     */
    fun addBookmark(url: String, title: String) {
        if(hasBookmark(url)) return
        val bookmark = Bookmark()
        bookmark.url = url
        bookmark.title = title
        bookmarks.add(bookmark)
        appStorage().setBookmarks(bookmarks)
    }

    /**
     * Each of these three methods shows exactly one of the overlapping buttons. INVISIBLE rather
     * than GONE keeps each button's layout space.
     */
    fun setBookmarkOn() {
        findViewById<ImageView>(R.id.btn_bookmark_add).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.btn_bookmark_remove).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_bookmark_disable).visibility = View.INVISIBLE
    }

    fun setBookmarkOff() {
        findViewById<ImageView>(R.id.btn_bookmark_add).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_bookmark_remove).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.btn_bookmark_disable).visibility = View.INVISIBLE
    }

    fun setBookmarkDisable() {
        findViewById<ImageView>(R.id.btn_bookmark_add).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.btn_bookmark_remove).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.btn_bookmark_disable).visibility = View.VISIBLE
    }

    /**
     * The Content-Disposition value is URL-decoded as UTF-8, falling back to the raw text when
     * decoding throws, then split on ";". The first part containing "filename=" is taken and its
     * key and quotes removed. E.g. attachment; filename="r%C3%A9.pdf" gives "ré.pdf". Decoding
     * also turns "+" into a space, and a "filename*=" part does not match.
     */
    private val downloader = DownloadListener{ url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long ->

        var filename = (try { URLDecoder.decode(contentDisposition, "UTF-8") } catch (e: IllegalArgumentException) { contentDisposition })
            .split(";")
            .firstOrNull { it.contains("filename=") }
            ?.replace("filename=", "")
            ?.replace("\"", "")
            ?.trim()
        // The fallback takes the text after the last "/" of the URL, query included, e.g.
        // "…/f.pdf?x=1" gives "f.pdf?x=1".
        if(filename == null) filename = File(url).getName()

        filename ?: return@DownloadListener

        val uri = Uri.parse(url)
        val downloadRequest = DownloadManager.Request(uri)
        val cm: CookieManager = CookieManager.getInstance()
        // DownloadManager fetches outside the WebView, so the WebView's cookies for the host are
        // copied into the request to carry the same session.
        val cookie = cm.getCookie("https://${uri.host}")
        downloadRequest.addRequestHeader("Cookie", cookie)
        downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        downloadRequest.setTitle(filename)
        // The file goes to the public Downloads directory under that name, and the system shows a
        // notification when the download completes.
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = dm.enqueue(downloadRequest)
        Logger.d(id)
        Toast.makeText(this@BrowserActivity, "ダウンロード開始しました\n${filename}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Only the chooser's request code is handled. parseResult turns the result into selected Uris,
     * or null on cancel, and hands them to the page. Clearing the callback afterwards lets
     * onShowFileChooser start a fresh one.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null)
                return
            uploadMessage!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
            uploadMessage = null
        }
    }

    val webViewClient: WebViewClient = object: WebViewClient() {

        // Returning true stops the WebView load and false lets it go ahead. The checks run in
        // order: a finishing activity blocks everything, then a native link with a lost SNS
        // session forces login, then checkOpenOut may divert the URL, and only loads that survive
        // raise historyIndex.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if(isFinishing) return true
            val url = request?.url?.toString() ?:return true
            Logger.d("request url ${url}")

            if (checkNativeLink(url)) {
                // A non-blank SSO key with a blank stored SNS session id means the web session and
                // the app login disagree, so auto-login is switched off and the user id cleared
                // before LoginActivity opens.
                if (!WebCookie.fnsssoSessionKey.isBlank()) {
                    if (appStorage().getSnsLoginInfo().sessionId.isBlank()) {
                        appStorage().setAutoLogin(false)
                        appStorage().setSnsAutoLogin(false)
                        val loginInfo = appStorage().getSnsLoginInfo()
                        loginInfo.userid = ""
                        appStorage().setSnsLoginInfo(loginInfo)
                        val intent = Intent(this@BrowserActivity, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("isFromWebView", true)
                        startActivity(intent)
                        // Runs the whole back flow, including the optional close confirmation and
                        // the daigaku ID report.
                        onBackPressed()
                        return false
                    }
                }
            }
            if (checkOpenOut(url)) {
                return true
            }
            historyIndex++
            return false
        }

        // Also covers loads that never pass through shouldOverrideUrlLoading, such as the first
        // loadUrl, so checkOpenOut is applied to them as well.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger.d("start url ${url}")
            if(isFinishing) return
            progressBar.setProgress(0)
            updateBackForward()

            if (url != null) {
                if (checkOpenOut(url)) {
                    // Only while no applink is pending is the load stopped, with a step back if
                    // the diverted URL already became current; when applinkUrl is set, the page
                    // keeps loading.
                    if (appContext().applinkUrl.isBlank()) {
                        webView.stopLoading()
                        if (webView.url == url) webView.goBack()
                        return
                    }
                }
                saveDaigakuID(url)

                // Path fragments choose which stored data is written. "SS", "PG" and "MM" are the
                // markers searched for inside exam IDs.
                if (url.contains("seiseki/web/moshi/")) setStdtBasicWebSessionStorage(view)
                if (url.contains("seiseki/web/ss/")) setShikenWebSessionStorage(view, "SS")
                if (url.contains("seiseki/web/seiseki/result/spg/")) setShikenWebSessionStorage(view, "PG")
                if (url.contains("seiseki/web/mm/")) setShikenWebSessionStorage(view, "MM")
            }

            // Route window.open / window.close of the page to the native interface
            val script = "window.opener=window;" +
                    "window.close=function(){ManabiAndroid.win_close()};" +
                    "window.open=function(url, name, specs, replace){ManabiAndroid.win_open(url, name);return window};";
            // Evaluated at every page start. The replacement window.open sends url and name to
            // win_open and returns the current window, and window.close goes to win_close; the
            // result is only logged.
            view?.evaluateJavascript(script, ValueCallback<String?>() {
                Logger.d(it)
            })

            // Receives the raw URL; updateBookmark strips the tracking parameter itself.
            updateBookmark(url)
        }

        // Keeps stored entries whose uppercased examId contains the marker after the first
        // character, since indexOf > 0 excludes position 0. E.g. for "SS", "x1ss" becomes "X1SS",
        // where indexOf is 2, so it is kept, while "SS01" gives 0 and is dropped. The list is
        // written as JSON under manaUk plus "_manabi_shikenList".
        fun setShikenWebSessionStorage(view: WebView?, type: String) {
            val filterList = appStorage().getStdtRireki().filter {
                it.examId.uppercase(Locale.getDefault()).indexOf(type) > 0
            }.toMutableList()
            // With no matching entries the progress data is not written either.
            if(filterList.isEmpty()) return
            val json = Gson().toJson(filterList)
            val keyName = "${WebCookie.manaUk}_manabi_shikenList"
            val script = "window.sessionStorage.setItem('${keyName}','${json}');";
            view?.evaluateJavascript(script, ValueCallback<String?>() {
                Logger.d(it)
            })

            setSuiiWebSessionStorage(view)
        }

        fun setSuiiWebSessionStorage(view: WebView?) {
            val stdtSuii = appStorage().getStdtSuii()
            // Returns when stdtSuii is null or both of its lists are null or empty. Otherwise the
            // whole object is written as JSON under manaUk plus "_manabi_suii".
            if(stdtSuii?.seisekiList.isNullOrEmpty() && stdtSuii?.stepList.isNullOrEmpty()) return
            val json = Gson().toJson(stdtSuii)
            val keyName = "${WebCookie.manaUk}_manabi_suii"
            val script = "window.sessionStorage.setItem('${keyName}','${json}');";
            view?.evaluateJavascript(script, ValueCallback<String?>() {
                Logger.d(it)
            })
        }

        fun setStdtBasicWebSessionStorage(view: WebView?) {
            // Writes only when DigiDigiorder is exactly "1" and a member type is present. The
            // exam-search data is written only after the basic data.
            if(WebCookie.getDigiDigiorder() != "1" || WebCookie.getMemberType().isBlank()) return

            val json = appStorage().getStorageStdtBasic()
            val key = "stdt_basic_${WebCookie.manaUk}"
            val script = "window.sessionStorage.setItem('${key}','${json}');"
            view?.evaluateJavascript(script, ValueCallback<String?>() {
                Logger.d(it)
            })

            setExamSearchWebSessionStorage(view)
        }

        fun setExamSearchWebSessionStorage(view: WebView?) {
            val jsonExamSearch = appStorage().getStorageExamSearch()
            val key = "exam_search_${WebCookie.manaUk}"
            val script = "window.sessionStorage.setItem('${key}','${jsonExamSearch}');"
            view?.evaluateJavascript(script, ValueCallback<String?>() {
                Logger.d(it)
            })
        }

        // Returns true when the URL must not load in this WebView, and performs the diversion as
        // it decides. In order: the portfolio page returns RESULT_OK and finishes when
        // isAbovePortfolio was passed, a timeline list finishes, native links go to Common,
        // about:blank is blocked, and outer links open outside the app.
        fun checkOpenOut(url: String) : Boolean {

            val isAbovePotfolio = intent.getBooleanExtra("isAbovePortfolio", false)
            // An exact match, so any query or fragment on the portfolio URL skips this branch.
            if (url == appContext().manabiHost + "portfolio/" && isAbovePotfolio) {
                setResult(Activity.RESULT_OK)
                finish()
                return true
            }

            if (shouldFinishWhenLoading(url)) {
                finish()
                return true
            }

            if (Common.linkToNative(url, this@BrowserActivity)) {
                // Only "%2F" and "%3A" are unescaped, so an encoded applink embedded in the URL
                // still matches, e.g. "%3A%2F%2F" becomes "://". The pending applink is then
                // cleared.
                if(url.replace("%2F", "/").replace("%3A", ":").contains(appContext().applinkUrl)) {
                    appContext().applinkUrl = ""
                }
                return true
            }
            if (url.contains("about:blank")) return true
            if (Common.isLinkToOuter(url)) {
                Common.openURLOut(url , this@BrowserActivity)
                return true
            }
            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Copies the page title to the screen. onReceivedTitle may also set it earlier.
            title = webView.title
            updateBackForward()
            val url = url ?:return
            if(!WebCookie.fnsssoSessionKey.isBlank()) {
                if(appStorage().getSnsLoginInfo().sessionId.isBlank()) flg = true
            }

            val l1 = appContext().manabiHost
            // A completed registration is detected when the agree action URL loads in a browser
            // started on the portfolio introduction page and the page title contains the word for
            // registration complete. The user is then asked to log in again.
            if(url.contains("wi/portfolio/agree/InputAction.do") && startURL.contains("portfolio/introduction/") && view != null) {
                val title = view.title
                if(title != null && title.contains("登録完了")) {
                    tipReLoginForAdsFlg()
                }
            }
            // A substring match that includes the whole query string, so the parameters must
            // appear in this exact order.
            if(
                url.contains(l1 + "shiryo/gutapp/s/clm/claimFinish.do?default=show&complete=complete")
            ) {
                view ?: return

                // Collects the university codes marked in the hidden inputs' class names
                val script = "try{jQuery(\"input[type='hidden']\").map(function(){return this.className}).get().join();}catch(e){}"
                // evaluateJavascript returns a JSON string, so quotes are removed before
                // splitting. E.g. "univCd12,foo,univCd12" gives ["12"], duplicates dropped. When
                // the script throws and yields "null", no class starts with "univCd" and nothing
                // is sent.
                view.post {
                    view.evaluateJavascript(script) {
                        Logger.d(it)
                        val str = it.replace("\"", "")
                        if (str.isBlank()) return@evaluateJavascript
                        val arr = str.split(",")
                        val univCds = mutableListOf<String>()
                        for (classStr in arr) {
                            if (classStr.startsWith("univCd")) {
                                val univCd = classStr.replace("univCd", "")
                                if (!univCds.contains(univCd)) {
                                    univCds.add(univCd)
                                }
                            }
                        }
                        if (univCds.isNotEmpty()) {
                            sendAudienceOneFromShiryou(univCds)
                        }
                    }
                }
            }
        }

        // Sends the collected codes as manabiactAccessShiryofin in a TaskAudienceOne request; an
        // empty list sends nothing.
        fun sendAudienceOneFromShiryou(univCds: MutableList<String>) {
            if (univCds.isEmpty()) return
            var postData = AudienceOneExtras()
            postData.manabiactAccessShiryofin = univCds
            TaskAudienceOne(postData).execute()
        }

        // Takes exactly the four characters after the prefix, and only when the URL is longer than
        // prefix plus 4. E.g. prefix + "1234/" stores "1234", while prefix + "1234" alone is
        // skipped. IDs already in the list are not added again, and sendAudienceOneFromUnivPage
        // later reports and clears the list.
        fun saveDaigakuID(url: String) {
            val prefixUrl = appContext().manabiHost + "daigaku/school/"
            if (!url.startsWith(prefixUrl)) return
            if (url.length <= (prefixUrl.length + 4)) return
            val p1 = prefixUrl.length
            val p2 = prefixUrl.length + 4
            val daigakuID = url.substring(p1, p2)
            val list = mutableListOf<String>()
            list.addAll(appStorage().getDaigakuIDList())
            if (list.contains(daigakuID)) return
            list.add(daigakuID)
            appStorage().setDaigakuIDList(list)
        }
    }

    /**
     * Last known result of the upload permission check. checkUploadImagePermission only ever sets
     * it true, and onRequestPermissionsResult sets it to the answer.
     */
    var uploadPermission: Boolean = false
    /**
     * Chooser intent held while a permission request is pending; onRequestPermissionsResult either
     * launches it or drops it.
     */
    private var pendingChooserIntent: Intent? = null
    /**
     * Only the upload permission request is handled, and the first grant result decides. With no
     * held chooser the answer is only stored; otherwise the chooser launches, or the page's
     * callback gets null so the file input does not stay waiting.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CODE) {
            uploadPermission = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            val chooser = pendingChooserIntent ?: return
            pendingChooserIntent = null
            try {
                if (uploadPermission) {
                    startActivityForResult(chooser, REQUEST_SELECT_FILE)
                } else {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
            } catch (e: ActivityNotFoundException) {
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
                Toast.makeText(this, "Cannot open file chooser", Toast.LENGTH_LONG).show()
            }
        }
    }
    /**
     * On API 32 and lower READ_EXTERNAL_STORAGE is checked, and on newer versions
     * READ_MEDIA_IMAGES. When the permission is already granted, uploadPermission becomes true at
     * once, so onShowFileChooser launches directly. Otherwise the request is asynchronous and the
     * answer arrives in onRequestPermissionsResult.
     */
    fun checkUploadImagePermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION_CODE)
            } else {
                uploadPermission = true
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), REQUEST_PERMISSION_CODE)
            } else {
                uploadPermission = true
            }
        }
    }

    val jsinterface = object {

        @JavascriptInterface
        public fun win_open(url: String?, target: String) {
            Logger.d("win open ${url}, ${target}")
            // A "_self" target is ignored. For any other target the index is recorded before the
            // URL checks, so even a rejected URL adds an entry to openWinHistory.
            if(target == "_self") return
            openWinHistory.add(historyIndex)
            url ?:return
            if(url.trim().isEmpty()) return
            if(url.contains("/blank.html")) return
            if(url.contains("about:blank")) return
            Handler(mainLooper).post({
                // The popup URL is loaded in this same WebView through newWindow, so no second
                // view is ever created.
                historyIndex++
                newWindow(url)
            })
        }

        @JavascriptInterface
        public fun win_close() {
            Logger.d("win close")
            Handler(mainLooper).post({
                // A screen opened with is_sub_page closes itself; otherwise closing the popup
                // steps back one page in history.
                if(intent.getBooleanExtra("is_sub_page", false)) {
                    finish()
                } else {
                    webView.goBack()
                }
            })
        }
    }

    val webChromeClient = object: WebChromeClient() {

        // Grants every requested resource only when the page origin matches uploadOrigin or
        // manabiHost by scheme, host and port; otherwise the request is denied.
        override fun onPermissionRequest(request: PermissionRequest) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isPermittedOrigin(request.origin)) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            progressBar.setProgress(newProgress)
            // The bar is hidden once progress reaches 100 and shown for any other value.
            if(newProgress == 100) progressBar.visibility = View.INVISIBLE
            else progressBar.visibility = View.VISIBLE

            updateBackForward()

            // Runs on every progress step to hide the site's menu and elements marked
            // manabiApp_nodisp. The try block keeps pages without jQuery from raising errors.
            val js = "try{jQuery('.menuWrapper').hide();jQuery('.manabiApp_nodisp').hide();}catch(e){}"
            view?.evaluateJavascript(js, null)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            title ?:return
            // Titles beginning with "http" are ignored, so an address never replaces the screen
            // title.
            if(title.startsWith("http")) return
            this@BrowserActivity.setTitle(title)
        }

        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            // The dialog cannot be cancelled, so the page always receives either confirm or
            // cancel. Returning true tells the WebView that the app handles the prompt.
            AlertDialog.Builder(this@BrowserActivity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                    result?.confirm()
                })
                .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, which ->
                    result?.cancel()
                })
                .create()
                .show()

            return true
        }

        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            // While finishing, false is returned and no dialog is built on the closing activity.
            if(isFinishing) return false
            AlertDialog.Builder(this@BrowserActivity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                    result?.confirm()
                })
                .create()
                .show()
            return true
        }

        // The permission check runs first because it may set uploadPermission at once. Any older
        // callback is answered with null before the new one is stored. The chooser then launches
        // now or waits for the permission answer, and returning true promises the callback will be
        // answered.
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri?>>, fileChooserParams: FileChooserParams): Boolean {
            checkUploadImagePermission()
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            uploadMessage = filePathCallback as ValueCallback<Array<Uri>>
            val intent = fileChooserParams.createIntent()
            try {
                if (uploadPermission) {
                    startActivityForResult(intent, REQUEST_SELECT_FILE)
                } else {
                    pendingChooserIntent = intent
                }
            } catch (e: ActivityNotFoundException) {
                uploadMessage = null
                Toast.makeText(this@BrowserActivity, "Cannot open file chooser", Toast.LENGTH_LONG).show()
                // When no activity can open the chooser, the callback is dropped and false is
                // returned.
                return false
            }
            return true
        }

        // No child WebView is created. The href of the focused node is read from the "url" key of
        // a message filled through requestFocusNodeHref. Any non-blank URL is loaded here through
        // newWindow, and false is always returned.
        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            Logger.d("create window request")
            val childView: WebView = view ?:return false
            val msg = childView.handler?.obtainMessage()
            if(msg == null) return false
            childView.requestFocusNodeHref(msg)
            val url = msg.data?.getString("url")
            if(url == null || url.trim().isEmpty()) return false
            Logger.d(url)

            Handler(mainLooper).post({
                openWinHistory.add(historyIndex)
                historyIndex++
                newWindow(url)
            })
            return false
        }

        override fun onCloseWindow(window: WebView?) {
            // A page closing its window steps this WebView back one page.
            webView.goBack()
        }
    }

    private fun isPermittedOrigin(origin: Uri?): Boolean {
        origin ?: return false
        return listOf(uploadOrigin, appContext().manabiHost).any {
            if (it.isBlank()) return@any false
            val u = Uri.parse(it)
            u.scheme == origin.scheme && u.host != null && u.host == origin.host && u.port == origin.port
        }
    }

    /**
     * nativeLink1 entries must match the whole URL, while nativeLink2 entries match as prefixes.
     */
    private fun checkNativeLink(url: String): Boolean {
        val arr1 = appContext().nativeLink1
        for (str in arr1) {
            if(url == str) return true
        }

        val arr2 = appContext().nativeLink2
        for (link in arr2) {
            if (url.startsWith(link)) return true
        }
        return false
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow runs the same back flow as the system back button.
        onBackPressed()
        return true
    }

    /**
     * Swaps each arrow's icon and clickability according to whether WebView history exists in that
     * direction.
     */
    fun updateBackForward() {
        if(webView.canGoBack()) {
            btnBackward.setImageResource(R.drawable.ic_web_backward)
            btnBackward.isClickable = true
        }
        else {
            btnBackward.setImageResource(R.drawable.ic_web_backward_disable)
            btnBackward.isClickable = false
        }
        if(webView.canGoForward()) {
            btnForward.setImageResource(R.drawable.ic_web_forward)
            btnForward.isClickable = true
        }
        else {
            btnForward.setImageResource(R.drawable.ic_web_forward_disable)
            btnForward.isClickable = false
        }
    }

    fun newWindow(url: String) {
        var url = url
        if(!url.startsWith("http")) {
            val refererUrl = webView.url
            if(refererUrl != null) {
                if (url.startsWith("/")) {
                    url = Uri.parse(refererUrl).let { "${it.scheme}://${it.encodedAuthority ?: ""}" } + url
                }
                else url = Uri.parse(refererUrl).let { "${it.scheme}://${it.encodedAuthority ?: ""}${(it.encodedPath ?: "").substringBeforeLast("/")}/" } + url
                Logger.d(url)
            }
        }
        val headers = mutableMapOf<String, String>()
        // The current page, when there is one, is sent as the Referer.
        webView.url?.let { headers["Referer"] = it }
        webView.loadUrl(url, headers)
    }

    /**
     * Expires three numbered cookies on the site's shared domain by giving them a past expiry
     * date; flush writes the change to storage before the first load.
     */
    fun removeGA() {
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        for (i in 1..3) {
            cookieManager.setCookie(".school-portal.example", "ga-value0" + i + "=; expires=Thu, 01 Jan 1970 00:00:00 UTC; path=/;")
        }
        cookieManager.flush()
    }

    override fun onBackPressed() {
        // On the cart page, each cookie pair whose text contains either list name is re-set on the
        // shared domain and flushed before the screen closes.
        if (!webView.url.isNullOrBlank() && webView.url == appContext().manabiHost+"shiryo/gutapp/s/crt/cartContents.do") {
            val c = CookieManager.getInstance()
            c.setAcceptCookie(true)
            appContext().manabiHost
            val cookieStr = CookieManager.getInstance().getCookie(webView.url!!)
            if (!cookieStr.isNullOrBlank()) {
                val arr = cookieStr.split(";")
                for (str in arr) {
                    if (str.contains("manabi-shiryolist") || str.contains("manabi-sg-shiryolist")
                    ) {
                        c.setCookie(".school-portal.example", str)
                    }
                }
                c.flush()
            }
        }
        // Forces the login screen, but the close flow below still runs afterwards.
        if (flg) {
            appStorage().setAutoLogin(false)
            appStorage().setSnsAutoLogin(false)
            val loginInfo = appStorage().getSnsLoginInfo()
            loginInfo.userid = ""
            appStorage().setSnsLoginInfo(loginInfo)
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("isFromWebView", true)
            startActivity(intent)
        }
        // With the close query setting on, the positive button (labelled "no") only dismisses the
        // dialog. The negative button (labelled "yes") reports daigaku IDs, closes the screen and
        // reopens LauncherActivity when outUrl is pending, clearing outUrl.
        if(appStorage().getBrowserCloseQuery()) {
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle("確認")
            dialog.setMessage("現在の画面を閉じますか？")
            dialog.setCancelable(false)
            dialog.setPositiveButton("いいえ", { dialog, i -> })
            dialog.setNegativeButton("はい", { dialog, i ->
                sendAudienceOneFromUnivPage()
                super.onBackPressed()
                if(appContext().outUrl.isNotBlank()) {
                    val intent = Intent(this@BrowserActivity, LauncherActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    appContext().outUrl = ""
                }
            })
            dialog.create().show()
        } else {
            sendAudienceOneFromUnivPage()
            super.onBackPressed()
            if(appContext().outUrl.isNotBlank()) {
                val intent = Intent(this@BrowserActivity, LauncherActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                appContext().outUrl = ""
            }
        }

        // Runs right away, even while the confirmation dialog is still showing. A pending applink
        // is cleared and the home activity is brought up over a cleared stack.
        if(appContext().applinkUrl.isNotBlank()) {
            appContext().applinkUrl = ""
            val intent = Intent(this@BrowserActivity, HomeBottomBaseActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Posts to the UI thread so it may be called from any thread. The HTML message is rendered in
     * compact mode. Choosing re-login opens LoginActivity and closes this screen, while cancel
     * only dismisses the dialog.
     */
    fun tipReLoginForAdsFlg () {
        runOnUiThread {
            val msgHtml = "メールアドレスの「<b>本登録</b>」が完了している方は、再ログインしてください。<br/><br/>※「<b>本登録</b>」は、登録したメールアドレス宛に届いたメールから確認用URLをクリックし、本人確認をすることで完了となります。"

            val msg = HtmlCompat.fromHtml(msgHtml, HtmlCompat.FROM_HTML_MODE_COMPACT)
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle("ご注意")
            dialog.setMessage(msg)
            dialog.setCancelable(false)
            dialog.setPositiveButton("再ログイン", DialogInterface.OnClickListener { dialog, which ->
                startActivity(Intent(this@BrowserActivity, LoginActivity::class.java))
                finish()
            })
            dialog.setNegativeButton("キャンセル", DialogInterface.OnClickListener { dialog, which ->
            })
            dialog.create().show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu appears only in developing builds; returning false shows no menu.
        if(Common.isDeveloping()) {
            val inflater = menuInflater
            inflater.inflate(R.menu.menu_web_browser, menu)
            return true
        } else {
            return false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        var id = item.itemId
        when(id) {
            // Shows the current URL, and Copy places it on the clipboard as plain text.
            R.id.menu_url -> {
                val context = this
                val dialogBuilder = AlertDialog.Builder(this).setTitle("URL")
                    .setMessage(webView.url?.toString())
                    .setPositiveButton("OK", { dialogInterface: DialogInterface, i: Int -> })
                    .setNegativeButton("Copy", { dialogInterface: DialogInterface, i: Int ->
                        val clipboardManager = context.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val uri = "${context.findViewById<WebView>(R.id.webview).url}"
                        var clipData = ClipData.newPlainText("url", uri)
                        clipboardManager.setPrimaryClip(clipData)
                    })
                dialogBuilder.create().show()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends every stored daigaku ID in one request and then empties the stored list, so the same
     * IDs are not sent again on a later close; an empty list sends nothing.
     */
    private fun sendAudienceOneFromUnivPage() {
        val list = mutableListOf<String>()
        list.addAll(appStorage().getDaigakuIDList())
        if (list.isEmpty()) return
        val postData = AudienceOneExtras()
        postData.manabiactAccessUnivpage = list
        TaskAudienceOne(postData).execute()
        appStorage().setDaigakuIDList(mutableListOf())
    }

    /**
     * True only when the path is exactly "/msg/view/list" and the screen was opened with a
     * fromActivity extra naming MoshiMsgTimeLineActivity; checkOpenOut then finishes this screen
     * instead of loading the list.
     */
    fun shouldFinishWhenLoading(url: String): Boolean {
        val uri = Uri.parse(url) ?: return false
        val fromActivity = intent.getStringExtra("fromActivity") ?: return false

        return uri.path == "/msg/view/list" &&
                fromActivity == MoshiMsgTimeLineActivity::class.simpleName
    }

}
