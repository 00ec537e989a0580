/*
 * Runs the sign-in screen. It supports an ID and password login posted with OkHttp and a Google or
 * Microsoft login that leaves for an external browser and comes back into onCreate as the
 * snsAuthCode extra. onCreate first reconciles the two mutually exclusive auto-login checkboxes
 * with app storage, then the launching intent decides whether to force a logout, confirm an SNS
 * code or replay a stored login. A form login is judged by scraping the returned HTML. On success
 * handleSuccess copies the collected cookies into the WebView CookieManager, sends analytics and
 * may start a DMP segment request, whose callback builds AudienceOneExtras; the login then
 * continues through TaskAppAuthApi or TaskSsoOnetimeIdApi, depending on snsLoginInfo.sessionId.
 * The doing flag and the progressbar are the shared busy state: reset clears both, and failures
 * end in handleFailed or netError, which post their dialogs on the UI thread.
 */
package jp.co.norvivel.manabi.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import aws.model.AudienceOneExtras

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.integration.android.IntentIntegrator
import com.orhanobut.logger.Logger

import java.io.IOException
import java.net.URLEncoder
import java.security.SecureRandom

import jp.co.norvivel.manabi.AWSLog
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.CookieHandler
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.LogId
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.daigaku.DaigakuDMPSegmentPost
import jp.co.norvivel.manabi.daigaku.model.CardScchItem
import jp.co.norvivel.manabi.daigaku.model.DmpSegmentPost
import jp.co.norvivel.manabi.daigaku.model.WebScchItem
import jp.co.norvivel.manabi.home.model.ApiAppAuthParams
import jp.co.norvivel.manabi.home.model.ApiAppAuthResponseResult
import jp.co.norvivel.manabi.home.model.ApiSessionIdUpdateRequestParams
import jp.co.norvivel.manabi.home.model.ApiSessionIdUpdateResponseResult
import jp.co.norvivel.manabi.home.model.ApiSnsAuthConfirmRequestParams
import jp.co.norvivel.manabi.home.model.ApiSnsAuthConfirmResponseResult
import jp.co.norvivel.manabi.home.model.ApiSsoOnetimeIdRequestParams
import jp.co.norvivel.manabi.home.model.ApiSsoOnetimeIdResponseResult
import jp.co.norvivel.manabi.home.model.SnsLoginInfo

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Each Task*Api helper builds its task with a reference to this activity. The internal members
 * below are the entry points that can be reached from outside the class.
 */
class LoginActivity : ManabiBaseActivity() {

    /**
     * Busy flag. While it is true, onBackPressed does nothing. reset sets it back to false. In the
     * code shown, only onClickSubmit sets it to true.
     */
    var doing = false

    /**
     * Both fields are bound in onCreate. Their text is trimmed before validation, and it is
     * cleared whenever SNS login takes over or a failure clears the password.
     */
    lateinit var inputPwd: EditText
    lateinit var inputUserId: EditText

    /**
     * Overlay shown while a login request is running. reset and netError make it INVISIBLE again.
     */
    lateinit var progressbar: FrameLayout

    /**
     * Set just before the default back handling runs. No code shown here reads it.
     */
    var pressback: Boolean = false

    /**
     * Each field holds the last task started by the matching Task*Api helper and is replaced on
     * every call.
     */
    var taskSnsAuthConfirm: AsyncTask<Void, Void, ApiSnsAuthConfirmResponseResult>? = null
    var taskSsoOnetimeId: AsyncTask<Void, Void, ApiSsoOnetimeIdResponseResult>? = null
    var taskAppAuth: AsyncTask<Void, Void, ApiAppAuthResponseResult>? = null
    var taskSessionIdUpdate: AsyncTask<Void, Void, ApiSessionIdUpdateResponseResult>? = null

    /**
     * onTapSnsLogin appends query parameters to these authorization endpoints. The Google one is
     * also nested inside the Google logout URL.
     */
    val googleOauth2Url = "https://accounts.google.com/o/oauth2/v2/auth"
    val microsoftOauth2Url = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize"
    /**
     * Request code for BrowserActivity launches from openManabiIn. onActivityResult checks it to
     * decide whether to close this screen.
     */
    val RequestCodeOpenWebView: Int = 2

    //SNS用変数
    var nonce = ""
    /**
     * Filled from storage in onCreate when either auto-login box is checked, and a fresh instance
     * otherwise. After a successful form login, its sessionId decides between TaskAppAuthApi
     * (blank) and TaskSsoOnetimeIdApi (set).
     */
    var snsLoginInfo: SnsLoginInfo = SnsLoginInfo()

    // ここで DMP を送信
    var dmpSegmentPost: DmpSegmentPost? = null
    /**
     * Receives the result of the request started by getDaigakuDMPSegmentPost. A false success flag
     * is only logged; the result header's errorInfo and a non-null segment decide whether anything
     * happens. The card and web school recommendations are flattened into three lists, sex, grade,
     * area and score attributes are added, and everything is sent with TaskAudienceOne. The
     * segment is then saved with the current time, and the AddmpFlg cookie is set.
     */
    private val daigakuDMPSegmentPostInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get daigaku dmpsegment data post failed")
            }

            // The cast relies on this callback being registered only by getDaigakuDMPSegmentPost,
            // which passes it to a DaigakuDMPSegmentPost.
            val post = base as DaigakuDMPSegmentPost
            if (post.postResult?.header?.errorInfo == null) {
                // Stored in the field so that the attribute building and the storage write below
                // read the same object.
                dmpSegmentPost = post.postResult?.dmpSegment

                if (dmpSegmentPost != null) {
                    val attrib = AudienceOneExtras()

                    val webScch: Array<WebScchItem>? = dmpSegmentPost?.scchRcmdInfo?.webScch
                    val cardScch: Array<CardScchItem>? = dmpSegmentPost?.scchRcmdInfo?.cardScch

                    // The three lists stay index-aligned. Each accepted school adds exactly one
                    // entry to each list, card entries first and web entries after.
                    val schoolnames: MutableList<String> = arrayListOf()
                    val schoolSections: MutableList<String> = arrayListOf()
                    val shiboHanteis: MutableList<String> = arrayListOf()

                    cardScch?.let {
                        for (s in it) {
                            val jcde = s.jcde
                            // An entry whose jcde is null or blank is skipped completely, so it
                            // adds nothing to any of the lists.
                            if (!jcde.isNullOrBlank()) {
                                schoolSections.add(jcde)

                                // A missing jkto becomes an empty string so that the name list
                                // keeps its position.
                                val jkto = s.jkto ?: ""
                                schoolnames.add(jkto)

                                // 学年により判定の参照項目を切り替える
                                var jdaj = when (WebCookie.getDigiGrade()) {
                                    "1", "2" -> s.jjud
                                    "3" -> if (!s.jdaj.isNullOrBlank()) {
                                        // Grade 3 prefers jdaj, falls back to jagj, then to an
                                        // empty string. Grades 1 and 2 use jjud, whose null
                                        // becomes empty through the elvis operator. Any other
                                        // grade value gives an empty string.
                                        s.jdaj
                                    } else if (!s.jagj.isNullOrBlank()) {
                                        s.jagj
                                    } else {
                                        ""
                                    }
                                    else -> ""
                                } ?: ""

                                // Only a single capital letter from A to E survives. For example,
                                // "B+" or "b" is turned into an empty string.
                                val rank = listOf("A", "B", "C", "D", "E")
                                if (jdaj !in rank) {
                                    jdaj = ""
                                }

                                // A blank verdict adds an empty string, so the list still has one
                                // entry for this school. Otherwise code and rank are joined, e.g.
                                // jcde "0123" with rank "B" gives "0123_B".
                                if (jdaj.isBlank()) {
                                    shiboHanteis.add(jdaj)
                                } else {
                                    shiboHanteis.add(s.jcde + "_" + jdaj)
                                }
                            }
                        }
                    }
                    // The same flattening as the card loop, using the web fields: scde for the
                    // code, skto for the name, and sjud or sdaj/sagj for the verdict.
                    webScch?.let {
                        for (s in it) {
                            val scde = s.scde
                            if (!scde.isNullOrBlank()) {
                                schoolSections.add(scde)

                                val skto = s.skto ?: ""
                                schoolnames.add(skto)

                                var sdaj = when (WebCookie.getDigiGrade()) {
                                    "1", "2" -> s.sjud
                                    "3" -> if (!s.sdaj.isNullOrBlank()) {
                                        s.sdaj
                                    } else if (!s.sagj.isNullOrBlank()) {
                                        s.sagj
                                    } else {
                                        ""
                                    }
                                    else -> ""
                                } ?: ""

                                val rank = listOf("A", "B", "C", "D", "E")
                                if (sdaj !in rank) {
                                    sdaj = ""
                                }

                                if (sdaj.isBlank()) {
                                    shiboHanteis.add(sdaj)
                                } else {
                                    shiboHanteis.add(s.scde + "_" + sdaj)
                                }
                            }
                        }
                    }

                    // All three attributes are set together, and only when at least one school was
                    // accepted. Otherwise they keep whatever a new AudienceOneExtras holds.
                    if (schoolSections.isNotEmpty()) {
                        attrib.moshiattribShiboUnivname = schoolSections
                        attrib.moshiattribShiboGakumonkeito = schoolnames
                        attrib.moshiattribHantei = shiboHanteis
                    }

                    // Sex and grade are copied as they are, null included.
                    val sexcd = dmpSegmentPost?.stdt?.sexcd
                    attrib.moshiattribSex = sexcd

                    val yoa: String? = dmpSegmentPost?.stdt?.yoa
                    attrib.moshiattribGrade = yoa

                    // Only the first two characters of arapm are kept, e.g. "13101" gives "13". A
                    // blank value, or one shorter than two characters, leaves the area unset.
                    val pfCode: String = dmpSegmentPost?.shsLoct?.arapm.orEmpty()
                    if (!pfCode.isBlank() && pfCode.length >= 2) {
                        val r = pfCode.substring(0, 2)
                        attrib.moshiattribSchoolarea = r
                    }

                    // Every 'k' and 't' is removed from ntnldv, e.g. "k55t" becomes "55". A blank
                    // value leaves the attribute unset.
                    val hsc: String = dmpSegmentPost?.scchRcmdInfo?.ntnldv.orEmpty()
                    if (!hsc.isBlank()) {
                        attrib.moshiattribHensachi = hsc.replace("k", "").replace("t", "")
                    }

                    // Started on an AsyncTask. Nothing here waits for its result, so the storage
                    // writes below run at once.
                    TaskAudienceOne(attrib).execute()

                    // データ保存
                    appStorage().setDMPTime(now())
                    // Saved next to the timestamp written just above. handleSuccess uses the two
                    // values together to decide whether this segment is older than 24 hours.
                    appStorage().setDMPSegment(dmpSegmentPost)

                    // Runs only on the path where a segment was received and stored.
                    setAddmpFlgCookie()
                }
            }
        }
    }

    /**
     * The steps run in this order: secure flag, views, checkbox and credential reconciliation,
     * listeners, then the intent checks. The WebView-logout and SNS-confirm branches return early,
     * so the launcher auto-login block only runs when neither of them applied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, except when
        // Common.isDevelopping reports a development build.
        if (!Common.isDeveloping()) {
            //スクリーンショット禁止
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        setContentView(R.layout.activity_login)

        this.progressbar = findViewById(R.id.progressbar)
        this.progressbar.visibility = View.INVISIBLE

        // The text fields are bound once. The checkboxes are looked up by ID each time they are
        // used.
        this.inputUserId = findViewById(R.id.input_user_id)
        this.inputPwd = findViewById(R.id.input_pwd)

        // Password auto-login starts checked, but a stored SNS auto-login flag takes priority and
        // unchecks it. From here on at most one of the two boxes is checked.
        this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked = true
        this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked =
                appStorage().getSnsAutoLogin()
        if (this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked) {
            this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked = false
        }
        // With neither box checked, nothing is remembered: the stored ID and password are wiped
        // and snsLoginInfo starts empty.
        if (!findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked &&
                !findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked) {
            this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked = false
            appStorage().savePassword("")
            appStorage().saveLoginId("")
            snsLoginInfo = SnsLoginInfo()
        } else {
            // Exactly one box is checked here. The saved SNS record is loaded in both cases, then
            // the storage of the other mode is cleaned.
            snsLoginInfo = appStorage().getSnsLoginInfo()
            // Password mode fills in the saved ID and password and turns the SNS flag off. Because
            // the SNS box is already unchecked in this case, the next block is skipped.
            if (this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked) {
                this.inputUserId.setText(appStorage().getLoginId())
                this.inputPwd.setText(appStorage().loadPassword())
                appStorage().setSnsAutoLogin(false)
                this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked = false
            }
            // SNS mode discards the saved password credentials and the password auto-login flag.
            if (this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked) {
                appStorage().savePassword("")
                appStorage().saveLoginId("")
                appStorage().setAutoLogin(false)
                this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked = false
            }
        }

        this.findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // The submit button goes to onTapSassiLogin, which validates the fields and starts the
        // request but does not set doing.
        this.findViewById<View>(R.id.btn_submit).setOnClickListener {
            this@LoginActivity.onTapSassiLogin()
        }
        // Both help icons show a BaseDialog with the InfoDialogBackground style; only the title
        // and body strings differ.
        this.findViewById<View>(R.id.iv_user_id_help).setOnClickListener {
            val baseDialog = BaseDialog(
                this,
                R.style.InfoDialogBackground,
                this,
                getString(R.string.about_login_id_title),
                getString(R.string.about_login_id_content)
            )
            baseDialog.show()
        }
        this.findViewById<View>(R.id.iv_sns_help).setOnClickListener {
            val baseDialog = BaseDialog(
                this,
                R.style.InfoDialogBackground,
                this,
                getString(R.string.login_another_id_title),
                getString(R.string.login_another_id_content)
            )
            baseDialog.show()
        }
        // Each path is appended to manabiHost and opened in BrowserActivity for a result.
        this.findViewById<View>(R.id.link_forgot).setOnClickListener {
            this@LoginActivity.openManabiIn("wi/gy1/ppwref/SelectAction.do")
        }
        this.findViewById<View>(R.id.link_help).setOnClickListener {
            this@LoginActivity.openManabiIn("doc/faq/idpw_index.html")
        }
        // Opens the dialog that offers QR scanning or the sign-up page.
        this.findViewById<View>(R.id.btn_first_time).setOnClickListener {
            showFirstLoginDialog()
        }
        this.findViewById<View>(R.id.btn_quit).setOnClickListener {
            this.onBackPressed()
        }
        // Tapping the row toggles password auto-login. Turning it on removes every SNS trace: the
        // provider ID in appContext, the stored SNS flag, and the provider and nonce in the stored
        // SnsLoginInfo. This keeps the two modes exclusive.
        this.findViewById<LinearLayout>(R.id.fl_auto_login).setOnClickListener {
            this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked =
                !this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked
            if (this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked) {
                this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked = false
                appContext().snsProviderId = ""
                appStorage().setAutoLogin(true)
                appStorage().setSnsAutoLogin(false)
                // This local shadows the snsLoginInfo field. The edits go to the object read from
                // storage and are written back with setSnsLoginInfo.
                val snsLoginInfo = appStorage().getSnsLoginInfo()
                snsLoginInfo.sns_provider_id = ""
                snsLoginInfo.sns_nonce = ""
                appStorage().setSnsLoginInfo(snsLoginInfo)
            } else {
                appStorage().setAutoLogin(false)
            }
        }
        // Provider IDs are strings: "1" is Google and "2" is Microsoft. The same values are tested
        // in onTapSnsLogin and getSnsClientId.
        this.findViewById<LinearLayoutCompat>(R.id.rl_google_login_group).setOnClickListener {
            onTapSnsLogin("1")
        }
        this.findViewById<LinearLayout>(R.id.rl_microsoft_login_group).setOnClickListener {
            onTapSnsLogin("2")
        }
        // Turning SNS auto-login on clears the typed and stored password credentials and turns off
        // password auto-login. Turning it off only clears the SNS flag.
        this.findViewById<LinearLayoutCompat>(R.id.fl_sns_auto_login).setOnClickListener {
            this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked =
                !this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked
            if (this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked) {
                this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked = false
                this@LoginActivity.inputUserId.setText("")
                this@LoginActivity.inputPwd.setText("")
                appStorage().setSnsAutoLogin(true)
                appStorage().savePassword("")
                appStorage().saveLoginId("")
                appStorage().setAutoLogin(false)
            } else {
                appStorage().setSnsAutoLogin(false)
            }
        }
        // A return from the WebView with isFromWebView logs the user out, and the completion block
        // asks them to sign in again. Returning here skips the SNS confirm and auto-login
        // branches.
        val bundle = intent.extras
        if (bundle != null && bundle.getBoolean("isFromWebView")) {
            logout {
                Common.alert(
                        this,
                        "もう一度ログインしなおしてください。",
                        "確認"
                )
            }
            return
        }

        // SNS認証コードを受け取った場合は認証確認を行う
        if (intent.getStringExtra("snsAuthCode") != null) {
            // The nonce comes from appContext, where onTapSnsLogin stored it before opening the
            // browser. It is compared by the confirm API, not here.
            nonce = appContext().snsLoginNonce

            // Both the code and the nonce must be non-blank. Otherwise the code is ignored and the
            // launcher checks below still run.
            if(!intent.getStringExtra("snsAuthCode").toString().isNullOrBlank() && !nonce.isNullOrBlank()) {
                this.progressbar.visibility = View.VISIBLE
                // The confirm request carries the code, this app's ID, create_session ON, the
                // nonce and the provider chosen earlier. Returning afterwards keeps any other
                // login from starting.
                val inputSsoSnsAuth = ApiSnsAuthConfirmRequestParams()
                inputSsoSnsAuth.code = intent.getStringExtra("snsAuthCode").toString()
                inputSsoSnsAuth.app_id = getString(R.string.app_id)
                inputSsoSnsAuth.create_session = "ON"
                inputSsoSnsAuth.nonce = nonce
                inputSsoSnsAuth.sns_provider_id = appContext().snsProviderId
                TaskSnsAuthConfirmApi(inputSsoSnsAuth)
                return
            }
        }
        // Launcher starts and expired-page returns both come here. If Common.isLogin() is false,
        // HomeBottomBaseActivity is started with NEW_TASK and CLEAR_TOP. Otherwise the WebView
        // cookies are cleared and a login is replayed from stored data.
        if (bundle?.getBoolean("isFromLauncher") == true || bundle?.getBoolean("isFromMyPageExpires") == true) {
            if (!Common.isLogin()) {
                val loginActivity = Intent(this, HomeBottomBaseActivity::class.java)
                loginActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                this.startActivity(loginActivity)
            } else {
                removeAllCookies()
                // A stored provider ID means the last login used SNS. The saved authid and session
                // ID go straight to TaskSsoOnetimeIdApi, and password credentials are wiped first.
                if (snsLoginInfo.sns_provider_id.isNotBlank()) {
                    this.progressbar.visibility = View.VISIBLE
                    this@LoginActivity.inputUserId.setText("")
                    this@LoginActivity.inputPwd.setText("")
                    appStorage().savePassword("")
                    appStorage().saveLoginId("")
                    appStorage().setAutoLogin(false)
                    appContext().snsProviderId = snsLoginInfo.sns_provider_id
                    val snsSso = ApiSsoOnetimeIdRequestParams()
                    snsSso.appId = getString(R.string.app_id)
                    snsSso.authid = snsLoginInfo.authid
                    snsSso.sessionid = snsLoginInfo.sessionId
                    TaskSsoOnetimeIdApi(snsSso)
                } else {
                    this.progressbar.visibility = View.VISIBLE
                    // Otherwise the stored ID and password are posted again through the form
                    // login.
                    sassiLoginHandle(appStorage().getLoginId(), appStorage().loadPassword())
                }
            }
        }


    }

    // SNSプロバイダーIDのcookie追加
    fun addSsoCookie(providerId: String) {
        // Writes a sns_provider_id cookie for the portal's parent domain and flushes it so later
        // WebView loads can send it.
        val cm = CookieManager.getInstance()
        cm.setAcceptCookie(true)
        val cookieString = "sns_provider_id=" + providerId + "; expires=-1; path=/;"
        cm.setCookie(".learning-portal.example", cookieString)
        cm.flush()
    }

    // cookie全削除
    fun removeAllCookies() {
        // Removal is asynchronous. flush runs in the completion callback, so the store is written
        // only after the removal finishes.
        val cm = CookieManager.getInstance()
        cm.setAcceptCookie(true)
        cm.removeAllCookies {
            cm.flush()
        }
    }

    fun openManabiIn(path: String) {
        // Paths are appended without a separator, so manabiHost has to end with a slash.
        val url = appContext().manabiHost + path
        val intent = Intent(this, BrowserActivity::class.java)
        intent.putExtra("url", url)
        this.startActivityForResult(intent, RequestCodeOpenWebView)
    }

    // LoginActivityはWebViewアクティビティからの戻り処理が必要
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When a browser opened by openManabiIn returns and a login now exists, this screen
        // closes.
        if (requestCode == RequestCodeOpenWebView) {
            if (Common.isLogin()) {
                finish()
            }
        }

        // The same callback also receives ZXing scan results from startScanQRCode.
        // parseActivityResult returns null for request codes that are not its own, so both checks
        // can safely run on every result.
        var scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanResult != null) {
            var url = scanResult!!.getContents()
            if (!url.isNullOrBlank()) {
                // A scanned URL opens in the app only when isTrustedQrHost accepts its host. Any
                // other URL gets a non-cancelable alert whose button only dismisses it.
                if (isTrustedQrHost(url)) {
                    Common.openURLIn(url, this)
                } else {
                    val alert = AlertDialog.Builder(this)
                            .setTitle("確認")
                            .setMessage("マナビジョンアプリでは表示できないURLです。")
                            .setCancelable(false)
                            .setPositiveButton("閉じる") { dialog, which ->
                            }.create()
                    alert.show()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    private fun onClickSubmit() {
        appContext().snsProviderId = ""
        appContext().snsLoginNonce = ""
        appStorage().setSnsLoginInfo(SnsLoginInfo())
        this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked = false

        if (this.doing) {
            return
        }

        val userId = this.inputUserId.text.toString().trim()
        val userPass = this.inputPwd.text.toString().trim()
        if ("" == userPass && "" == userId) {
            Common.alert(
                    this,
                    "ログインID・パスワードを入力してください"
            )
            return
        } else if ("" == userId) {
            Common.alert(
                    this,
                    "ログインIDを入力してください"
            )
            return
        } else if ("" == userPass) {
            Common.alert(
                    this,
                    "パスワードを入力してください"
            )
            return
        }
        // doing開始
        this.doing = true
        // プログレス表示
        this.progressbar.visibility = View.VISIBLE
        // キーボードを隠す
        Common.hideKeyboard(this)

    }

    /**
     * Toolbar up-navigation goes through the same onBackPressed override, including its doing
     * check.
     */
    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    /**
     * Back is ignored while doing is true, so the screen cannot close in the middle of that
     * flagged login.
     */
    override fun onBackPressed() {
        if (this.doing) {
            return
        }
        this.pressback = true
        super.onBackPressed()
    }

    /**
     * Clears the busy state. handleSuccess and handleFailed call it from the main thread.
     */
    private fun reset() {
        this.doing = false
        this.progressbar.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    fun handleSuccess(cookieHandler: CookieHandler) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val cm = CookieManager.getInstance()
            cm.setAcceptCookie(true)
            var cookieList = ""
            // cookieList collects only name and domain pairs for the debug log; cookie values are
            // not added to it.
            for (cookie in cookieHandler.cookieStore) {
                cookieList += cookie.name +
                        " " + cookie.domain
                cookieList += "\n"
                val domain = if (cookie.domain.isNullOrBlank()) {
                    appContext().manabiDomain
                } else {
                    cookie.domain
                }
                cm.setCookie(
                        "https://" + domain.removePrefix("."),
                        cookie.toString()
                )
            }
            Logger.d(cookieList)
            cm.flush()
            // ga のイベントタグを送信する
            val grade = WebCookie.getDigiGrade()
            val initCd = WebCookie.getCookie("daihyo_code")
            val school = WebCookie.getCookie("ga-value12")

            // The same three values go into one GA event and into three Firebase user properties.
            GA.event("app_login", mapOf(
                "user_grade" to grade,
                "daihyo_code" to initCd,
                "sch_cd" to school
            ))

            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            firebaseAnalytics.setUserProperty("grade", grade)
            firebaseAnalytics.setUserProperty("daihyo_code", initCd)
            firebaseAnalytics.setUserProperty("sch_cd", school)


            // ログイン登録
            if (this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked) {
                appStorage().setAutoLogin(true)
            } else {
                appStorage().setAutoLogin(false)
            }

            // カレンダーログイン後通知登録
            calendarLoginAddNotification(this)

            // DMP data is refreshed only when digiorder is "1": always when no segment is stored,
            // otherwise when more than 24 whole hours have passed. The millisecond difference is
            // divided by 3,600,000, so 25 hours gives 25 and refreshes, while 24 hours 59 minutes
            // gives 24 and does not.
            if (WebCookie.getDigiDigiorder() == "1") {
                if (appStorage().getDMPSegment() != null) {
                    val lastDay = (now() - appStorage().getDMPTime()) / (60 * 60 * 1000)
                    if (lastDay > 24) {
                        //dmpSegment更新//時間経過した時 session連動
                        getDaigakuDMPSegmentPost()
                    }
                } else {
                    //dmpSegment更新//初回ログイン session連動
                    getDaigakuDMPSegmentPost()
                }
            }

            // A non-blank member type turns on the notice banner flag in appContext. A null or
            // blank one leaves the flag as it was.
            if (WebCookie.getMemberType()?.isNotBlank() == true) {
                //お知らせバナー表示
                appContext().messageBannerShowFlg = true
            }

            // 成功のダイアログは出さない
            if (!this.isFinishing) {
                if (this.findViewById<AppCompatCheckBox>(R.id.check_auto_login).isChecked) {
                    appStorage().setAutoLogin(true)
                } else {
                    appStorage().setAutoLogin(false)
                }
                // reset runs only when the activity is not finishing, so a closing screen keeps
                // its overlay and doing state.
                this.reset()
            }

        }
    }

    // ログインエラーが発生した場合の処理
    fun handleFailed(failedReason: FailedReason) {
        // Logs the failure, then on the UI thread clears the busy state and the password field and
        // picks a dialog by reason. The FirstLogin dialog and the fallback dialog both offer the
        // same failure web page through openManabiIn. PageError and any other reason share the
        // fallback dialog.
        AWSLog.error(LogId.LoginFailed)
        // When the activity is finishing, no dialog is shown and the busy state is not cleared.
        if (!this.isFinishing) {
            this.runOnUiThread {
                this.reset()
                this.inputPwd.setText("")

                when (failedReason) {
                    //ネットワーク異常
                    FailedReason.NetError -> {
                        Common.alert(this, "ネットワーク環境をご確認の上、もう一度お試しください", "通信エラー")
                    }
                    //アカウントロック中
                    FailedReason.AccountLock -> {
                        Common.alert(this, "アカウントがロックされています。２４時間後に再度お試しください。", "アカウントロック")
                    }
                    //初期ログインダイアログ表示
                    FailedReason.FirstLogin -> {
                        // Not cancelable. The only way out is the button, which opens the failure
                        // web page.
                        val builder = android.app.AlertDialog.Builder(this)
                        builder.setTitle("「ひみつの質問」未設定")
                        builder.setMessage("マナビジョンを利用するためには「ひみつの質問」の設定が必要です。もう一度ID・パスワードを入力して、ひみつの質問設定へ進んでください。")
                        builder.setCancelable(false)
                        builder.setPositiveButton("確認") { dialog, which ->
                            this.openManabiIn("wi/jsp/gy1_toroku/login_failure.jsp")
                        }
                        builder.create().show()
                    }
                    // その他のエラー
                    else -> {
                        // Not cancelable. Close only dismisses it, and the negative button opens
                        // the failure web page.
                        val builder = android.app.AlertDialog.Builder(this)
                        builder.setTitle("ログイン失敗")
                        builder.setMessage(
                                "初期登録が完了していないか、ログインIDまたはパスワードが正しくありません。\n" +
                                        "\n" +
                                        "以上をご確認の上、再度お試しください"
                        )
                        builder.setCancelable(false)
                        builder.setPositiveButton("閉じる") { dialog, which ->
                        }
                        builder.setNegativeButton("マナビジョンwebサイトへ") { dialog, which ->
                            this.openManabiIn("wi/jsp/gy1_toroku/login_failure.jsp")
                        }
                        builder.create().show()
                    }
                }
            }
        }
    }

    /**
     * Registers daigakuDMPSegmentPostInfo as the callback, so the result is handled there.
     */
    private fun getDaigakuDMPSegmentPost() {
        val params = DaigakuDMPSegmentPost(daigakuDMPSegmentPostInfo, this)
        params.execute()
    }

    /**
     * Sets AddmpFlg with a fixed, already URL-encoded value on the portal domain and flushes it.
     */
    private fun setAddmpFlgCookie() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val cookieValue = "MQ%3D%3D"
        val url = "AddmpFlg=$cookieValue; domain=learning-portal.example; path=/"
        cookieManager.setCookie("learning-portal.example", url)
        cookieManager.flush()
    }

    /**
     * Wall-clock milliseconds. Both the stored DMP time and the age check use this, so changing
     * the device clock moves the 24-hour window.
     */
    private fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Accepts a host equal to an allowed domain or ending in a dot plus that domain. Subdomains
     * pass, but a name that only ends with the same text without the dot does not. The host is
     * lowercased first, and a URL with no host returns false.
     */
    private fun isTrustedQrHost(url: String): Boolean {
        val host = Uri.parse(url).host?.toLowerCase() ?: return false
        return listOf("learning-portal.example", "learning-corp.example").any {
            host == it || host.endsWith(".$it")
        }
    }

    /**
     * Each button starts its action and then dismisses the dialog: one scans a QR code, the other
     * opens the sign-up page.
     */
    private fun showFirstLoginDialog() {
        FirstLoginDialog.Builder(this)
                .setQrCodeClickListener{ dialog, _ ->
                    startScanQRCode()
                    dialog.dismiss()
                }.setFirstLoginClickListener { dialog, _ ->
                    openManabiIn("account/signup.html")
                    dialog.dismiss()
                }.create().show()
    }

    /**
     * Without camera permission it only asks for it and returns, so the user has to tap again
     * after granting. With permission, ZXing scans every barcode format, allows rotation, plays no
     * beep, and returns through onActivityResult. Any exception is only logged.
     */
    private fun startScanQRCode() {
        try {
            val callPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            if (callPermission != PackageManager.PERMISSION_GRANTED) {
                //CAMERA系の権限のリクエスト.
                requestCameraPermission()
                return
            }
            IntentIntegrator(this)
                    .setOrientationLocked(false)
                    .setBeepEnabled(false)
                    .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                    .initiateScan()
        } catch (e : Exception) {
            val TAG = "QRCode Permission"
            Log.e(TAG, "Exception: $e")
        }
    }

    /**
     * Runs only on API 23 and above, where runtime permissions exist. If the user has refused
     * before, an explanation dialog comes first and its OK asks again; Cancel does nothing.
     */
    private fun requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val requestPermissionCode = 1003
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                val message = "カメラ機能をONにすることで「マナビカメラ」「教材URL読み取り機能」等が利用可能になります。"
                android.app.AlertDialog.Builder(this)
                        .setTitle("確認")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            //拒否された時の処理.
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), requestPermissionCode)
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        }
                        .show()
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), requestPermissionCode)
            }
        }
    }

    /**
     * Starting a password login first removes SNS state from appContext, storage and the checkbox.
     * Validation comes next, with separate messages for both fields empty, ID empty and password
     * empty. Because the text is trimmed, input of only spaces counts as empty.
     */
    private fun onTapSassiLogin() {
        appContext().snsProviderId = ""
        appContext().snsLoginNonce = ""
        appStorage().setSnsLoginInfo(SnsLoginInfo())
        findViewById<CheckBox>(R.id.check_sns_auto_login)?.isChecked = false

        val userId = this.inputUserId.text.toString().trim()
        val userPass = this.inputPwd.text.toString().trim()
        if ("" == userPass && "" == userId) {
            Common.alert(
                    this,
                    "ログインID・パスワードを入力してください"
            )
            return
        } else if ("" == userId) {
            Common.alert(
                    this,
                    "ログインIDを入力してください"
            )
            return
        } else if ("" == userPass) {
            Common.alert(
                    this,
                    "パスワードを入力してください"
            )
            return
        }
        // プログレス表示
        this.progressbar.visibility = View.VISIBLE
        // キーボードを隠す
        Common.hideKeyboard(this)

        // Replacing snsLoginInfo drops any SNS session loaded in onCreate. sassiLoginHandle reads
        // its sessionId after a successful login.
        snsLoginInfo = SnsLoginInfo()
        // ids認証処理
        sassiLoginHandle(userId, userPass)
    }

    /**
     * Switches fully to SNS login: the password fields, stored credentials and password auto-login
     * flag are cleared. A new nonce is kept both in the field and in appContext, where onCreate
     * reads it back, and the provider's authorization URL is opened with Common.openURLOut.
     */
    private fun onTapSnsLogin(providerId: String) { // 1 -> google, 2 -> microsoft
        GA.event("social_login", mapOf("login_request" to providerId))
        this.findViewById<AppCompatCheckBox>(R.id.check_auto_login)?.isChecked = false
        this@LoginActivity.inputUserId.setText("")
        this@LoginActivity.inputPwd.setText("")
        appStorage().savePassword("")
        appStorage().saveLoginId("")
        appStorage().setAutoLogin(false)
            // nextInt(90000000) returns 0 to 89999999, and adding 10000000 gives 10000000 to
            // 99999999, so the nonce always has eight digits.
            nonce = (SecureRandom().nextInt(90000000) + 10000000).toString()
            appContext().snsLoginNonce = nonce
            appContext().snsProviderId = providerId

        // With webEnv blank, the redirect goes to manabiHost; any webEnv value switches to the
        // fixed development host. The same test chooses the state and client ID.
        val redirectUrl = if(appStorage().webEnv.isNullOrBlank()) appContext().manabiHost else "https://dev.learning-portal.example/"

        var url = ""
        if(providerId == "1"){
            val googleAuthRequest = googleOauth2Url +
                    "?response_type=code" +
                    "&scope=openid%20email%20profile" +
                    "&redirect_uri=" + redirectUrl + "nativeapp/authredirect.html"+
                    "&client_id=" + getSnsClientId(providerId) +
                    "&state=" + getSnsState() +
                    "&nonce=" + nonce
            url = googleAuthRequest
            // Unless SNS auto-login is checked, the provider matches the stored one and a session
            // ID is stored, the URL becomes Google's logout endpoint with the auth request passed
            // as continue.
            if(
                !this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked ||
                providerId != appStorage().getSnsLoginInfo().sns_provider_id ||
                appStorage().getSnsLoginInfo().sessionId.isNullOrBlank()) {

                val googleLogoutQueryString = "response_type=code" +
                        "&scope=openid%20email%20profile" +
                        "&client_id=" + getSnsClientId(providerId) +
                        "&state=" + getSnsState() +
                        "&nonce=" + nonce +
                        "&redirect_uri="

                // The query up to redirect_uri= is percent-encoded as one value, and the redirect
                // URL is appended after it without encoding.
                val googleLogoutRequest = googleOauth2Url + "?" +
                        URLEncoder.encode(googleLogoutQueryString, "UTF-8") +
                        redirectUrl + "nativeapp/authredirect.html"
                val googleLogoutUrl = "https://accounts.google.com/Logout?" +
                        "&continue=" +
                        googleLogoutRequest
                url = googleLogoutUrl
            }
        }
        if(providerId == "2"){
            var microsoftAuthRequest = microsoftOauth2Url +
                    "?response_type=code" +
                    "&scope=openid%20email%20profile" +
                    "&redirect_uri=" + redirectUrl + "nativeapp/authredirect.html"+
                    "&client_id=" + getSnsClientId(providerId) +
                    "&state=" + getSnsState() +
                    "&nonce=" + nonce
            url = microsoftAuthRequest
            // Under the same condition as Google, Microsoft gets prompt=login added to its auth
            // request instead of a logout URL.
            if(
                !this.findViewById<CheckBox>(R.id.check_sns_auto_login).isChecked ||
                providerId != appStorage().getSnsLoginInfo().sns_provider_id ||
                appStorage().getSnsLoginInfo().sessionId.isNullOrBlank()) {
                microsoftAuthRequest = microsoftAuthRequest + "&prompt=login"
            }
            url = microsoftAuthRequest
        }
        Common.openURLOut(url, this)
    }

    /**
     * The state only tells production ("android") from test ("androidtest"), and the choice
     * depends on whether webEnv is blank.
     */
    private fun getSnsState(): String{
        return if(appStorage().webEnv.isNullOrBlank()) "android" else "androidtest"
    }
    /**
     * Four client IDs come from resources. Provider "1" gets the Google ID and any other value the
     * Microsoft ID, each in a production or dev variant chosen by webEnv.
     */
    private fun getSnsClientId(providerId: String): String{
        return if(appStorage().webEnv.isNullOrBlank()) {
            if(providerId == "1") getString(R.string.google_client_id) else getString(R.string.microsoft_client_id)
        } else {
            if(providerId == "1") getString(R.string.google_client_id_dev) else getString(R.string.microsoft_client_id_dev)
        }
    }


    /**
     * The task is stored in its field before it runs, and it receives this activity.
     */
    private fun TaskSnsAuthConfirmApi(inputParams: ApiSnsAuthConfirmRequestParams) {
        Logger.d("snsAuthConfirm Api start")
        taskSnsAuthConfirm = TaskSnsAuthConfirmApiTask(inputParams, this)
        taskSnsAuthConfirm!!.execute()
    }

    /**
     * Posted to the UI thread and skipped while finishing, so it can be called from a background
     * thread.
     */
    internal fun showSnsAuthConfirmErrorDialog() {
        runOnUiThread {
            if (!this.isFinishing) {
                val alert = android.app.AlertDialog.Builder(this)
                        .setTitle("確認")
                        .setMessage("通っている学校の先生から指示があった場合のみ利用可能です。わからない場合は先生にご相談ください。")
                        .setPositiveButton("OK") { dialog, which ->
                        }.create()
                alert.show()
            }
        }
    }

    /**
     * Called from onCreate for SNS auto-login and from sassiLoginHandle when snsLoginInfo holds a
     * session ID.
     */
    internal fun TaskSsoOnetimeIdApi(inputParams: ApiSsoOnetimeIdRequestParams) {
        Logger.d("SsoOnetimeId Api start")
        taskSsoOnetimeId = TaskSsoOnetimeIdApiTask(inputParams, this)
        taskSsoOnetimeId!!.execute()
    }

    /**
     * Same store-then-execute pattern as the other Task*Api helpers.
     */
    internal fun TaskSessionIdUpdateApi(inputParams: ApiSessionIdUpdateRequestParams) {
        Logger.d("sessionIdUpdate Api start")
        taskSessionIdUpdate = TaskSessionIdUpdateApiTask(inputParams, this)
        taskSessionIdUpdate!!.execute()
    }

    /**
     * Posts the login form with its own cookie jar and LoginInterceptor, and judges the result
     * from the response HTML rather than the status code. An ID without '@' that starts with
     * "sassi" in any letter case is uppercased, e.g. "Sassi123" becomes "SASSI123". Email-style
     * IDs are sent unchanged.
     */
    private fun sassiLoginHandle(userId: String, userPass: String) {
        /// Cookie有効化
        var m_userid = userId
        if (!userId.contains("@")) {
            if (userId.toLowerCase().startsWith("sassi")) {
                m_userid = userId.toUpperCase()
            }
        }

        // A new CookieHandler per attempt collects only this login's cookies; handleSuccess later
        // copies them into the WebView.
        val cookieHandler = CookieHandler()
        val okHttpClient = OkHttpClient
                .Builder()
                .cookieJar(cookieHandler)
                .addNetworkInterceptor(LoginInterceptor())
                .build()

        // The cart cookies are added only when no ID is stored yet or the same ID logs in again,
        // so a different stored user's carts are not sent. The !! throws if getCart or
        // getSgShiryolist returns null.
        if (appStorage().getLoginId() == "" || m_userid == appStorage().getLoginId()) {
            val cookie = Cookie.Builder().domain("learning-portal.example").name("manabi-shiryolist").path(
                    "/"
            ).value(WebCookie.getCart()!!).build()
            cookieHandler.add(cookie)

            val cookie2 = Cookie.Builder().domain("learning-portal.example").name("manabi-sg-shiryolist").path(
                "/"
            ).value(WebCookie.getSgShiryolist()!!).build()
            cookieHandler.add(cookie2)
        }

        // 送信するデータ
        val formBody = FormBody.Builder()
            .add("usr_name", m_userid)
            .add("usr_password", userPass)
            .build()

        val loginRequest = Request.Builder()
            .url(appContext().manabiHost + "wi/gy1/login")
            .post(formBody)
            .build()
        // ログイン要求
        val call = okHttpClient.newCall(loginRequest)
        // Both callbacks run on an OkHttp thread, which is why handleSuccess and handleFailed move
        // to the main thread themselves.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e(e, "")
                this@LoginActivity.handleFailed(FailedReason.NetError)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once, so it is kept as a string for every check below.
                val body = response.body!!
                val responseStr = body.string()
                // 初期登録未完了
                if (responseStr.contains("初期登録")) {
                    this@LoginActivity.handleFailed(FailedReason.FirstLogin)
                    return
                }
                // ログイン失敗
                val before = " name=\"usr_name\" "
                // Success means the page repeats the login form with usr_name filled in. The code
                // finds the usr_name attribute, then the next value=" after it, then the closing
                // quote, and if any of the three is missing the result is PageError. With the
                // 7-character tag value=", the text ` name="usr_name" value="ABC"` gives ABC, from
                // i2 + 7 up to end.
                val start = responseStr.indexOf(before)
                if (-1 == start) {
                    this@LoginActivity.handleFailed(FailedReason.PageError)
                    return
                }
                val tag = "value=\""
                val i2 = responseStr.indexOf(tag, start + before.length)
                if (-1 == i2) {
                    this@LoginActivity.handleFailed(FailedReason.PageError)
                    return
                }
                val end = responseStr.indexOf("\"", i2 + tag.length)
                if (-1 == end) {
                    this@LoginActivity.handleFailed(FailedReason.PageError)
                    return
                }
                // ログイン成功
                this@LoginActivity.handleSuccess(cookieHandler)
                // handleSuccess has only been posted to the main thread, so this code runs
                // alongside it. Without an SNS session, the app-auth API follows with the
                // uppercased ID. With a session, the stored SNS session is exchanged for a
                // one-time ID.
                if(this@LoginActivity.snsLoginInfo.sessionId.isNullOrBlank()){
                    // For an email-style ID, the ID echoed in the page is used, uppercased.
                    // Otherwise the typed ID is uppercased.
                    val upperUserId = if(userId.contains("@")) {
                        responseStr.substring(i2 + tag.length, end).toUpperCase()
                    } else {
                        userId.toUpperCase()
                    }
                    // Storage keeps m_userid, the value that was actually posted, while
                    // snsLoginInfo.loginid keeps the typed text.
                    appStorage().saveLoginId(m_userid)
                    appStorage().savePassword(userPass)
                    // These writes happen on the OkHttp thread. All SNS-specific fields are
                    // blanked so the record describes a password login.
                    snsLoginInfo.appId = getString(R.string.app_id)
                    snsLoginInfo.loginid = userId
                    snsLoginInfo.userid = upperUserId
                    snsLoginInfo.sns_onetimeid = ""
                    snsLoginInfo.authid = ""
                    snsLoginInfo.sns_provider_id = ""
                    snsLoginInfo.sns_nonce = ""
                    val taskParams = ApiAppAuthParams()
                    taskParams.appId = getString(R.string.app_id)
                    taskParams.createSession = "ON"
                    taskParams.userName = upperUserId
                    taskParams.userPassword = userPass
                    taskParams.serviceCode = "MANAVISION"
                    this@LoginActivity.TaskAppAuthApi(taskParams)
                }else{
                    val snsSessionLogin = ApiSsoOnetimeIdRequestParams()
                    snsSessionLogin.appId = getString(R.string.app_id)
                    snsSessionLogin.authid = this@LoginActivity.snsLoginInfo.authid
                    snsSessionLogin.sessionid = this@LoginActivity.snsLoginInfo.sessionId
                    this@LoginActivity.TaskSsoOnetimeIdApi(snsSessionLogin)
                }
            }
        })
    }

    private fun TaskAppAuthApi(inputParams: ApiAppAuthParams) {
        Logger.d("AppAuth Api start")
        taskAppAuth = TaskAppAuthApiTask(inputParams, this)
        taskAppAuth!!.execute()
    }

    /**
     * Hides the overlay and shows a non-cancelable error alert. Unlike reset, it leaves doing
     * unchanged.
     */
    internal fun netError() {
        if (!this.isFinishing) {
            runOnUiThread {
                this.progressbar.visibility = View.INVISIBLE
                val alert: AlertDialog = AlertDialog.Builder(this@LoginActivity)
                        .setTitle("通信エラー")
                        .setMessage("ログイン処理中にエラーが発生しました。再度ログインしなおしてください。")
                        .setCancelable(false)
                        .setPositiveButton("OK") { dialog, which ->
                        }.create()
                alert.show()

            }
        }
    }
}
