/*
 * Hosts the home screen, which shows five switchable content fragments under a bottom navigation
 * bar, a side drawer menu, and header buttons and badges that follow the login state. It also
 * holds top-level helpers that check feature maintenance, route push payloads, and schedule
 * calendar and camera alarms. onCreate first makes sure university master data is cached in
 * appContext(), fetching it and resuming from the request callback if needed, before initView
 * wires the screen. When logged in, initView runs SSO bookkeeping, schedules calendar alarms and
 * fetches mail before initBtns, initMenu and initHomeBottomView set up the views. State is shared
 * through appContext() and appStorage(): master data, the DMP segment and its timestamp,
 * cameraTotalLoginDays and the maintenance feature list.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import aws.model.AudienceOneExtras
import aws.model.MaintenanceFeature
import aws.model.Totalloginday

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.integration.android.IntentIntegrator
import com.orhanobut.logger.Logger

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.app
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appMail
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.CalendarAlarmReceiver
import jp.co.norvivel.manabi.daigaku.DaigakuDMPSegmentPost
import jp.co.norvivel.manabi.daigaku.DaigakuMstQuery
import jp.co.norvivel.manabi.daigaku.model.CardScchItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.daigaku.model.DmpSegmentPost
import jp.co.norvivel.manabi.daigaku.model.WebScchItem
import jp.co.norvivel.manabi.mail.RequestMailGet
import jp.co.norvivel.manabi.moshimsg.MoshiMsgTimeLineActivity
import jp.co.norvivel.manabi.profile.ProfileTopActivity
import jp.co.norvivel.manabi.search.SearchActivity
import jp.co.norvivel.manabi.suggest.SuggestActivity

import org.json.JSONObject

/**
 * Many menu and callback paths assume initView has completed: fragmentList is only filled by
 * initHomeBottomView, so the logout paths and setFragmentPosition rely on that order.
 */
class HomeBottomBaseActivity : ManabiBaseActivity() {


    /**
     * Stays null until initFragmentList runs. Its index order (top, seiseki, search, shinro, apps)
     * is the position used by setFragmentPosition and the bottom menu items 0 to 4.
     */
    private var fragmentList: MutableList<Fragment>? = null
    /**
     * Position of the fragment currently shown. It starts at 0, so the first setFragmentPosition
     * call hides fragment 0 before showing its target.
     */
    private var lastIndex = 0

    // ドロワーメニュー判定用
    var menuNaviFlg: Boolean = false
    /**
     * Expanded state of the my-page submenu, toggled only by checkMenuMyPageLogin. initSubMenu
     * resets it, together with menuNaviFlg, on every updateLogin.
     */
    var menuMyPageFlg: Boolean = false
    /**
     * Index 0 is the right arrow shown while a submenu is collapsed, and index 1 is the down arrow
     * shown while it is expanded. Every toggle picks the drawable by this index.
     */
    val arrowImageList = arrayOf(
        R.drawable.ic_baseline_keyboard_arrow_right_24,
        R.drawable.ic_baseline_keyboard_arrow_down_24
    )

    /**
     * The saved bundle is cleared and null is passed to super, so the framework restores no
     * fragments from an earlier instance. setFragmentPosition always adds fresh fragment objects
     * from fragmentList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.clear()
        super.onCreate(null)
        // Registers this instance as the app's main activity. The reference is cleared again in
        // onDestroy, on a back press that leaves the screen, and before the restart in initView.
        app().mainActivity = this
        setContentView(R.layout.activity_home_bottom_base)
        GA.event("mypage_show")

        // initView runs directly only when master data is cached and its area is non-empty. Both
        // other cases start getDaigakuMstQueryResult, and initView then runs from
        // daigakuMstQueryInfo after a successful response. Example: cached data with an empty area
        // list is fetched again.
        if (appContext().daigakuMstData != null){
            if (appContext().daigakuMstData?.area.isNullOrEmpty()){
                // マスターデーターを取得する
                getDaigakuMstQueryResult()
            }else{
                initView()
            }
        }else{
            // マスターデーターを取得する
            getDaigakuMstQueryResult()
        }
    }

    /**
     * initView
     */
    fun initView() {
        // Without startInfo the app is restarted instead of building the screen. mainActivity is
        // cleared first so the app object does not keep pointing at this instance.
        if (appContext().startInfo == null) {
            app().mainActivity = null
            Common.restart(baseContext)
            return
        }

        // SSO handling, calendar alarms and mail fetching run only for a logged-in user.
        // calendarLoginAddNotification may run twice here (setSsoLogin also calls it), but entries
        // that already hold an alarmRequestId are skipped on the second pass.
        if (Common.isLogin()) {
            if (appContext().snsProviderId.isNotBlank()) {
                // Native SSOログインに対応
                setSsoLogin()
            }
            calendarLoginAddNotification(this)
            // ログイン中の起動（ランチャーからログインし直した場合）もメールを取得する
            requestMail()
        }

        // タスクAudienceOne
        TaskAudienceOne(null).execute()
        // ボタンの初期化
        initBtns()
        // ドロワーメニューの初期化
        initMenu()
        // ボトムの初期化
        initHomeBottomView()

    }

    /**
     * Last master result received. The callback also copies it into appContext().daigakuMstData,
     * which is what onCreate checks on later launches.
     */
    private var searchMstResult: DaigakuMstResult = DaigakuMstResult()


    // マスターデーターのリクエストCallback
    private val daigakuMstQueryInfo = object : RequestCallback {
        // Both a failed request and a response whose status is not "success" end in netError,
        // which opens ErrorActivity. The cast relies on this callback being passed only to
        // DaigakuMstQuery in getDaigakuMstQueryResult.
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get daigaku master data failed")
                netError()
                return
            }
            val result = (base as DaigakuMstQuery).searchMstResult!!
            if (result.status != "success") {
                Logger.e("get daigaku master data failed")
                netError()
                return
            }

            searchMstResult = result.result

            appContext().daigakuMstData = searchMstResult

            // initView runs only after the master data is stored, so code reached from initView
            // can read appContext().daigakuMstData.
            initView()
        }
    }

    // 職業コード一覧のリクエストCallback: 問診の資格の一覧として保存する
    private val jobCodeQueryInfo = object : RequestCallback {
        // A failure is only logged. Nothing is retried, and the stored job code list keeps
        // whatever it held before.
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get job code data failed")
                return
            }
            appStorage().setJobCodeList((base as JobCodeQuery).jobCode.jobCodeList.toList())
        }
    }

    /**
     * Segment from the most recent successful DMP response. The callback also persists it with its
     * fetch time, and setSsoLogin uses that time to decide when to refetch.
     */
    var dmpSegmentPost: DmpSegmentPost? = null

    /*
     * 大学受験系DMPセグメント情報の取得
    */
    private val daigakuDMPSegmentPostInfo = object : RequestCallback {
        // The segment is used only when the response header carries no errorInfo and the segment
        // itself is present. Card items are processed before web items, and each accepted item
        // adds one entry to each of the three lists, so index i refers to the same school in all
        // of them.
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get daigaku dmpsegment data post failed")
            }
            // The cast relies on this callback being passed only to DaigakuDMPSegmentPost in
            // getDaigakuDMPSegmentPost.
            val result = base as DaigakuDMPSegmentPost
            if (result.postResult?.header?.errorInfo == null) {
                dmpSegmentPost = result.postResult?.dmpSegment

                if (dmpSegmentPost != null) {
                    // Audience One 設定
                    val audienceOneExtras = AudienceOneExtras()
                    val webScchInfoList: Array<WebScchItem>? =
                        dmpSegmentPost?.scchRcmdInfo?.webScch
                    val cardScchInfoList: Array<CardScchItem>? =
                        dmpSegmentPost?.scchRcmdInfo?.cardScch

                    val moshiattribShiboUnivname = arrayListOf<String>()
                    val moshiattribShiboGakumonkeito = arrayListOf<String>()
                    val moshiattribHantei = arrayListOf<String>()

                    // Only card items with a non-blank jcde are used. A missing jkto still adds
                    // "", which keeps the three lists the same length.
                    cardScchInfoList?.forEach {
                        if (!it.jcde.isNullOrBlank()) {
                            moshiattribShiboUnivname.add(it.jcde!!)

                            moshiattribShiboGakumonkeito.add(it.jkto ?: "")

                            // The judgement source depends on the grade cookie. Grades "1" and "2"
                            // use jjud. Grade "3" prefers jdaj, then jagj, and falls back to ""
                            // when both are blank. Any other grade gives "".
                            val moshiattribHanteiTmp = when (WebCookie.getDigiGrade()) {
                                "1", "2" -> it.jjud.orEmpty()
                                "3" -> {
                                    when {
                                        !it.jdaj.isNullOrBlank() -> {
                                            it.jdaj ?: ""
                                        }
                                        !it.jagj.isNullOrBlank() -> {
                                            it.jagj ?: ""
                                        }
                                        else -> {
                                            ""
                                        }
                                    }
                                }
                                else -> {
                                    ""
                                }
                            }
                            // Only the single letters A to E count as a judgement. Anything else,
                            // including lowercase or longer strings, becomes "".
                            val validCodes = arrayOf("A", "B", "C", "D", "E")

                            val moshiattribHanteiElement = if (moshiattribHanteiTmp in validCodes) {
                                moshiattribHanteiTmp
                            } else {
                                ""
                            }

                            // A valid judgement is prefixed with the school code, and an invalid
                            // one is kept as an empty placeholder. Example: jcde "1234" with "B"
                            // adds "1234_B", while "Z" adds "".
                            if (moshiattribHanteiElement.isBlank()) {
                                moshiattribHantei.add(moshiattribHanteiElement)
                            } else {
                                moshiattribHantei.add(it.jcde + "_" + moshiattribHanteiElement)
                            }
                        }
                    }

                    // Web items follow the same rules as card items, using the s-prefixed fields,
                    // and their entries are appended after all card entries.
                    webScchInfoList?.forEach {
                        if (!it.scde.isNullOrBlank()) {
                            moshiattribShiboUnivname.add(it.scde!!)

                            moshiattribShiboGakumonkeito.add(it.skto ?: "")

                            val moshiattribHanteiTmp = when (WebCookie.getDigiGrade()) {
                                "1", "2" -> it.sjud.orEmpty()
                                "3" -> {
                                    when {
                                        !it.sdaj.isNullOrBlank() -> {
                                            it.sdaj ?: ""
                                        }
                                        !it.sagj.isNullOrBlank() -> {
                                            it.sagj ?: ""
                                        }
                                        else -> {
                                            ""
                                        }
                                    }
                                }
                                else -> {
                                    ""
                                }
                            }
                            val validCodes = arrayOf("A", "B", "C", "D", "E")

                            val moshiattribHanteiElement = if (moshiattribHanteiTmp in validCodes) {
                                moshiattribHanteiTmp
                            } else {
                                ""
                            }

                            if (moshiattribHanteiElement.isBlank()) {
                                moshiattribHantei.add(moshiattribHanteiElement)
                            } else {
                                moshiattribHantei.add(it.scde + "_" + moshiattribHanteiElement)
                            }
                        }

                    }

                    // The three school lists are assigned only when at least one school was
                    // collected. Otherwise the extras keep their default values for those fields.
                    if (moshiattribShiboUnivname.isNotEmpty()) {
                        audienceOneExtras.moshiattribShiboUnivname = moshiattribShiboUnivname
                        audienceOneExtras.moshiattribShiboGakumonkeito = moshiattribShiboGakumonkeito
                        audienceOneExtras.moshiattribHantei = moshiattribHantei
                    }

                    // 性別
                    audienceOneExtras.moshiattribSex = dmpSegmentPost?.stdt?.sexcd

                    // 学年
                    audienceOneExtras.moshiattribGrade = dmpSegmentPost?.stdt?.yoa

                    // 高校所在都道府県
                    val arapm = dmpSegmentPost?.shsLoct?.arapm ?: ""
                    // The length check comes before substring(0, 2), which would throw on a
                    // one-character value. Example: "13abc" becomes "13", and "1" is skipped.
                    if (arapm.isNotBlank() && arapm.length >= 2) {
                        val moshiattribSchoolarea = arapm.substring(0, 2)
                        audienceOneExtras.moshiattribSchoolarea = moshiattribSchoolarea
                    }

                    // 平均偏差値
                    val ntnldv = dmpSegmentPost?.scchRcmdInfo?.ntnldv ?: ""
                    if (ntnldv.isNotBlank()) {
                        // Every "k" and every "t" is removed, wherever it appears. Example: "k55t"
                        // becomes "55".
                        val moshiattribHensachi = ntnldv.replace("k", "").replace("t", "")
                        audienceOneExtras.moshiattribHensachi = moshiattribHensachi
                    }

                    // Audience One 連携
                    TaskAudienceOne(audienceOneExtras).execute()

                    // 現在時間
                    appStorage().setDMPTime(System.currentTimeMillis())
                    // DMP情報の保存
                    appStorage().setDMPSegment(dmpSegmentPost)
                    // Addmpフラグcookieのセット
                    setAddmpFlgCookie()
                }
            }
        }
    }

    /**
     *  initBtn
     */
    private fun initBtns() {

        // Named reference to the activity, used as the Context and the starter for intents inside
        // the click lambdas.
        val self = this@HomeBottomBaseActivity

        // ログインボタン
        findViewById<FrameLayout>(R.id.btn_login).setOnClickListener {
            // Starts LoginActivity with request code 1. The result comes back in onActivityResult,
            // which fetches mail on RESULT_OK.
            login()
        }

        // カートボタン
        findViewById<FrameLayout>(R.id.btn_cart).setOnClickListener {
            GA.event("icon_shiryo_click")
            Common.openManabiIn("shiryo/gutapp/s/crt/cartContents.do", self)
        }

        // メニューボタン
        findViewById<View>(R.id.btn_menu).setOnClickListener {
            // The drawer opens from the start edge. onBackPressed closes it before anything else.
            val nav = findViewById<DrawerLayout>(R.id.drawer_layout)
            nav.openDrawer(Gravity.START)
        }

        // メールボタン
        findViewById<View>(R.id.btn_mail).setOnClickListener {
            GA.event("icon_messege_click")
            val context: Context = self
            // There are three outcomes. A "close" maintenance entry for mail shows its popup and
            // stops. An "alert" entry shows its message and opens the timeline only after OK.
            // Without either, the timeline opens directly.
            if (!chkFeatureMaintenanceCloseWithPopup("mail", context)) {
                val item: MaintenanceFeature? =
                    getFeatureMaintenanceAlert("mail")
                // The dialog cannot be cancelled, so the timeline opens only through the OK
                // button.
                if (item != null) {
                    val alert = AlertDialog.Builder(context)
                        .setTitle(item.title)
                        .setMessage(item.message)
                        .setCancelable(false)
                        .setPositiveButton("OK") { _, _ ->
                            val intent = Intent(self, MoshiMsgTimeLineActivity::class.java)
                            self.startActivity(intent)
                        }
                        .create()
                    alert.show()
                } else {
                    val intent = Intent(context, MoshiMsgTimeLineActivity::class.java)
                    self.startActivity(intent)
                }
            }
        }

        // 検索
        findViewById<FrameLayout>(R.id.btn_search).setOnClickListener {
            GA.event("button_search_click")
            val intent = Intent(self, SearchActivity::class.java)
            self.startActivity(intent)
        }
    }

    /*
    ドロワーメニュー初期化
     */
    private fun initMenu() {
        // メニュー初期化
        initSubMenu()

        val self = this@HomeBottomBaseActivity

        // お知らせ
        findViewById<FrameLayout>(R.id.menu_news).setOnClickListener {
            // Drawer items close the drawer before starting their screen, so it is already closed
            // when the user returns here.
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            val intent = Intent(self, ShiraseActivity::class.java)
            self.startActivity(intent)
        }

        // 設定
        findViewById<FrameLayout>(R.id.menu_setting).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            val intent = Intent(self, SettingActivity::class.java)
            self.startActivity(intent)
        }

        // ナビ
        findViewById<FrameLayout>(R.id.menu_navi).setOnClickListener {
            // menuNaviFlgのフラグをtrue <=> false 処理
            menuNaviFlg = !menuNaviFlg
            // 判定
            if (menuNaviFlg) {
                // 展開
                findViewById<LinearLayout>(R.id.submenu_navi_group).visibility = View.VISIBLE
                // 下向き矢印に変更
                findViewById<ImageView>(R.id.menu_navi_arrow).background =
                    getDrawable(arrowImageList[1])
            } else {
                // 折り畳み
                findViewById<LinearLayout>(R.id.submenu_navi_group).visibility = View.GONE
                // 右向き矢印に変更
                findViewById<ImageView>(R.id.menu_navi_arrow).background =
                    getDrawable(arrowImageList[0])
            }
        }

        // マイページ
        findViewById<FrameLayout>(R.id.menu_mypage).setOnClickListener {
            // menuMyPageFlgのフラグをtrue <=> false 処理
            checkMenuMyPageLogin()
        }

        // このアプリについて
        findViewById<FrameLayout>(R.id.menu_about).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            Common.openManabiIn("ops/gy15_tour/", self)
        }

        // よくある質問
        findViewById<FrameLayout>(R.id.menu_qa).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            Common.openManabiIn("doc/faq/", self)
        }

        //利用規約
        findViewById<FrameLayout>(R.id.menu_agreement).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            // Unlike the relative paths passed to openManabiIn, the terms page uses a full URL
            // built from manabiHost.
            Common.openURL("${appContext().manabiHost}doc/rules/rules.html", self)
        }

        //個人情報の取り扱い
        findViewById<FrameLayout>(R.id.menu_personal).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            Common.openURL("${appContext().manabiHost}doc/g94_annai/kj.html", self)
        }

        // ログアウト
        findViewById<FrameLayout>(R.id.menu_logout).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)

            // The dialog cannot be cancelled, so the user must pick a button. Only the positive
            // button reaches onTapLogout, and the negative one does nothing.
            AlertDialog.Builder(self)
                .setTitle("確認")
                .setMessage("ログアウトします\nよろしいですか？")
                .setCancelable(false)
                .setPositiveButton("ログアウト") { _, _ ->
                    self.onTapLogout()
                }
                .setNegativeButton("やめる") { _, _ ->
                }
                .create().show()
        }

        // ライセンス
        findViewById<RelativeLayout>(R.id.menu_right).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)

            // The title is set through a static call, so it has to be set before the licenses
            // activity starts.
            OssLicensesMenuActivity.setActivityTitle("権利表記")
            val intent = Intent(self, OssLicensesMenuActivity::class.java)
            self.startActivity(intent)
        }

        // プライバシーポリシー
        findViewById<FrameLayout>(R.id.menu_privacy).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            // The privacy policy is a page bundled in the app's assets, not fetched from a server.
            Common.openURLIn("file:///android_asset/privacy_policy.html", self)
        }

        // ご意見ご要望
        findViewById<FrameLayout>(R.id.menu_suggest).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            val intent = Intent(self, SuggestActivity::class.java)
            self.startActivity(intent)
        }

        // アプリバージョン
        updateVersion()

        // プロフィール設定
        findViewById<LinearLayout>(R.id.menu_profile).setOnClickListener {
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            val intent = Intent(self, ProfileTopActivity::class.java)
            self.startActivity(intent)

            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        }

        // 志望校リスト
        findViewById<LinearLayout>(R.id.menu_shiboulist).setOnClickListener {
            Common.openManabiIn("manabimypage/web/shiboulist/index.html", self)
            self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        }

        // 開発中
        if (Common.isDeveloping()) {
            // The version row opens DevActivity only when Common.isDeveloping() is true. Otherwise
            // it has no click listener.
            findViewById<FrameLayout>(R.id.menu_group_version).setOnClickListener {
                self.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                self.startActivity(Intent(self, DevActivity::class.java))
            }

        }

    }

    /*
    サブメニュー初期化
     */
    private fun initSubMenu() {

        // Resets both submenu flags and collapses both groups with right arrows. updateLogin calls
        // this on every resume, so the drawer submenus always reopen collapsed.
        menuNaviFlg = false
        menuMyPageFlg = false

        // サブメニューの表示を初期化する
        findViewById<LinearLayout>(R.id.submenu_navi_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.submenu_mypage_group).visibility = View.GONE
        // 右向き矢印に変更
        findViewById<ImageView>(R.id.menu_navi_arrow).background = getDrawable(arrowImageList[0])
        findViewById<ImageView>(R.id.menu_mypage_arrow).background = getDrawable(arrowImageList[0])
    }

    /**
     * アプリバージョン更新
     */
    private fun updateVersion() {
        // The version label is the fixed string followed by the non-blank environment names,
        // joined by spaces. Example: awsEnv "stg" with an empty webEnv gives "6.0.2 stg".
        val version =
            mutableListOf("6.0.2")
        if (appContext().awsEnv.isNotBlank()) {
            version += appContext().awsEnv
        }
        if (appStorage().webEnv.isNotBlank()) {
            version += appStorage().webEnv
        }

        findViewById<TextView>(R.id.menu_version).text = version.joinToString(" ")
    }

    /*
    ログアウト
     */
    private fun onTapLogout() {
        // Everything after a completed logout runs inside the logout callback. Compared with
        // homeLogout, this path also blanks the stored SNS user id and shows a confirmation alert.
        logout {
            // ログアウトリクエストをサーバーに送る
            sendLogoutToServer()
            // ログの追加
            Logger.i("logout success")

            // パスワード情報のクリア
            updateLoginPass()
            // ログイン項目の更新
            updateLogin()

            // ダイゴ大学受験DMPセグメントデータの初期化
            appStorage().setDMPSegment(null)
            // ログアウトなので認証切れsnsLoginInfoのデータクリア
            val loginInfo = appStorage().getSnsLoginInfo()
            // Only userid is blanked. The other fields of the stored SNS login info are written
            // back unchanged.
            loginInfo.userid = ""
            appStorage().setSnsLoginInfo(loginInfo)

            // 累計ログイン日数を初期化
            appContext().cameraTotalLoginDays = 0

            // bottomメニューtopを表示
            setFragmentPosition(0)
            // setFragmentPosition does not touch the navigation bar, so item 0 is checked by hand.
            // Fragment 0's onResume is then called directly so it redraws for the logged-out
            // state.
            this.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.getItem(0).isChecked =
                true
            fragmentList!![0].onResume()
            Common.alert(this, "ログアウトしました", "ログアウト成功")
        }
    }

    // ホーム側からのロゴアウト処理
    fun homeLogout() {
        // Public logout entry for code outside this activity. It runs the same steps as
        // onTapLogout except that it keeps the SNS login info and shows no alert.
        logout {
            // ログアウトリクエストをサーバーに送る
            sendLogoutToServer()
            // ログの追加
            Logger.i("logout success")

            // パスワード情報のクリア
            updateLoginPass()
            // ログイン項目の更新
            updateLogin()

            // ダイゴ大学受験DMPセグメントデータの初期化
            appStorage().setDMPSegment(null)
            // 累計ログイン日数を初期化
            appContext().cameraTotalLoginDays = 0

            // bottomメニューtopを表示
            setFragmentPosition(0)
            this.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.getItem(0).isChecked =
                true
            // fragmentList is dereferenced with !!, so this relies on initHomeBottomView having
            // run.
            fragmentList!![0].onResume()
        }
    }


    /*
	ログイン
	 */
    private fun login() {
        // Request code 1 matches the RequestCodeLogin constant and the first branch of
        // onActivityResult.
        val intent = Intent(this, LoginActivity::class.java)
        startActivityForResult(intent, 1)
    }

    /*
	バックキー
	 */
    override fun onBackPressed() {
        // The first back press only closes an open drawer. Only a press with the drawer closed
        // leaves the screen and clears mainActivity.
        val nav = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
            app().mainActivity = null
        }
    }

    /*
	再開
	 */
    override fun onResume() {
        // GAイベントを送る
        sendLocalPushGAEvent()
        // sendLocalPushGAEvent reads the launching intent's extras before super.onResume runs.
        super.onResume()
        // Refreshes the header buttons, cart and mail badges, and collapses the submenus each time
        // the screen resumes.
        updateLogin()

        // アプリバージョン
        updateVersion()

        // 累計ログイン日数の取得
        if (Common.isLogin()) {
            // The progress overlay stays visible until TaskGetTotalLoginDays reports back through
            // getTotalLoginDaysSuccess or getTotalLoginDaysFailed. Both hide it.
            getTotalLoginDays()
        } else {
            findViewById<FrameLayout>(R.id.fl_homeBottom_progressbar).visibility = View.GONE
        }
    }


    /*
	破棄
	 */
    override fun onDestroy() {
        super.onDestroy()
        app().mainActivity = null
    }

    /*
	停止
	 */
    override fun onStop() {
        super.onStop()
    }

    /*
	ボタン更新
	 */
    private fun updateBtns() {
        // INVISIBLE, not GONE, keeps each button's space in the header, so the layout does not
        // shift when the login state changes.
        findViewById<FrameLayout>(R.id.btn_login).visibility =
            if (Common.isLogin()) View.INVISIBLE else View.VISIBLE
        findViewById<FrameLayout>(R.id.btn_mail).visibility =
            if (Common.showMail()) View.VISIBLE else View.INVISIBLE

        // ログアウトメニューの表示
        if (!Common.isLogin()) {
            // When logged out the logout entry is hidden but still takes up its space in the
            // drawer.
            findViewById<FrameLayout>(R.id.menu_logout).visibility = View.INVISIBLE
        } else {
            when (WebCookie.getDigiDigiorder()) {
                "0", "" -> {
                    findViewById<FrameLayout>(R.id.menu_logout).visibility = View.VISIBLE
                }

                else -> {
                    findViewById<FrameLayout>(R.id.menu_logout).visibility = View.VISIBLE
                }
            }
        }
    }

    /*
	ログイン更新
	 */
    private fun updateLogin() {
        // Must run after the views exist, because every step looks up views by id. initSubMenu
        // here also resets both submenu flags.
        updateBtns()
        updateCart()
        updateMail()
        initSubMenu()
    }

    /*
	カート更新
	 */
    private fun updateCart() {
        // The badge counts underscore-separated tokens in two cookies, summed and capped at 99.
        // Example: cart "a_b_c" and sgShiryolist "d" give 4, and 120 tokens would show "99".
        if (Common.isLogin()) {
            val cart: String = WebCookie.getCart()
            val sgShiryolist: String = WebCookie.getSgShiryolist()

            var cartCount = if (cart.isNotBlank()) {
                // The blank check is needed because splitting an empty string yields one element,
                // which would count an empty cart as 1.
                cart.split("_").size
            } else {
                0
            }

            if (sgShiryolist.isNotBlank()) {
                cartCount += sgShiryolist.split("_").size
            }

            if (cartCount == 0) {
                findViewById<TextView>(R.id.badge_cart).visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.badge_cart).visibility = View.VISIBLE
                val count = Math.min(99, cartCount)
                findViewById<TextView>(R.id.badge_cart).text = count.toString()
            }
        } else {
            findViewById<TextView>(R.id.badge_cart).visibility = View.INVISIBLE
        }
    }

    /*
	メール更新
	 */
    fun updateMail() {
        // The unread count is capped at 99 for display. Zero or a negative count hides the badge.
        val count = appMail().unreadCount()
        if (count > 0) {
            findViewById<TextView>(R.id.badge_mail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.badge_mail).text = Math.min(99, count).toString()
        } else {
            findViewById<TextView>(R.id.badge_mail).visibility = View.INVISIBLE
        }
    }

    /*
	ログインパス更新
	 */
    private fun updateLoginPass() {
        // The saved login id and password are erased only when auto-login is off. With auto-login
        // on, they survive logout.
        if (!appStorage().getAutoLogin()) {
            appStorage().setAutoLogin(false)
            appStorage().savePassword("")
            appStorage().saveLoginId("")
        }
    }

    /**
     * Handles three cases. A logged-in member, detected by a non-blank member-type cookie, toggles
     * the my-page submenu. A logged-in non-member sees an information dialog. A logged-out user is
     * offered the login screen.
     */
    private fun checkMenuMyPageLogin() {
        if (Common.isLogin()) {
            // ログイン済みの場合 この場合は、マイページ下のメニューを表示・非表示にする
            if (WebCookie.getMemberType().isNotBlank()) {
                // 会員の場合
                // menuMyPageFlgのフラグをtrue <=> false 処理
                menuMyPageFlg = !menuMyPageFlg
                // 判定
                if (menuMyPageFlg) {
                    // 展開
                    findViewById<LinearLayout>(R.id.submenu_mypage_group).visibility = View.VISIBLE
                    // 下向き矢印に変更
                    findViewById<ImageView>(R.id.menu_mypage_arrow).background =
                        getDrawable(arrowImageList[1])
                } else {
                    // 折り畳み
                    findViewById<LinearLayout>(R.id.submenu_mypage_group).visibility = View.GONE
                    // 右向き矢印に変更
                    findViewById<ImageView>(R.id.menu_mypage_arrow).background =
                        getDrawable(arrowImageList[0])
                }

            } else {
                // 学校会員以外の場合
                val alert = androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("確認")
                    .setMessage("「マイページ」は学校会員（SASSIで始まるIDを持っている方）限定の機能です。")
                    .setCancelable(false)
                    .setPositiveButton("閉じる") { _, _ ->
                    }
                    .create()
                // The dialog only informs, and its single button just closes it.
                alert.show()
            }

        } else {
            // 未ログインの場合　この場合、ログインを促す形にする
            var alert = androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage("「マイページ」のご利用にはログインが必要です。ログインしますか？")
                .setCancelable(false)
                .setPositiveButton("やめる") { _, _ ->
                }
                .setNegativeButton("ログイン") { _, _ ->
                    val intent = Intent(this, LoginActivity::class.java)
                    // In this dialog "ログイン" is the negative button and starts login with request
                    // code 1. The positive "やめる" button does nothing.
                    startActivityForResult(intent, 1)
                }
                .create()
            alert.show()
        }

    }


    /*
	アクティビティー結果
	 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Login results return early without calling super, whatever the result code. Mail is
        // fetched only when login reports RESULT_OK.
        if (requestCode == 1) {
            // ログインから戻る時
            if (resultCode == RESULT_OK) {
                // メールを取得する
                requestMail()
            }
            return
        }
        // QRのアクティビティ
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (!result.contents.isNullOrBlank()) {
                val url: String? = result.contents
                // 許可ドメインのURLをWebViewでオープン
                if (!url.isNullOrBlank() && isAllowedQrUrl(url)) {
                    Common.openURLIn(url, this)
                    super.onActivityResult(requestCode, resultCode, data)
                    return

                } else
                // それ以外のURL
                {
                    // ブラウザーで表示できないメッセージ表示
                    val alert = androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle("確認")
                        .setMessage("マナビジョンアプリでは表示できないURLです。")
                        .setCancelable(false)
                        .setPositiveButton("閉じる") { _, _ ->

                        }
                        .create()
                    alert.show()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /*
	QRのURLが許可ドメインか判定する
	 */
    private fun isAllowedQrUrl(url: String): Boolean {
        // Both the scheme and the host are required, and the scheme is compared
        // case-insensitively. The host must equal a listed domain or end with "." plus that
        // domain. A host that merely ends with the same letters, without the dot in front, is
        // rejected.
        val uri = Uri.parse(url)
        val scheme = uri.scheme ?: return false
        if (!scheme.equals("http", ignoreCase = true) && !scheme.equals("https", ignoreCase = true)) {
            return false
        }
        val host = uri.host ?: return false
        return listOf("learnsite.example", "learnsite-corp.example").any {
            host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true)
        }
    }

    /*
	メールを取得する
	 */
    fun requestMail() {
        // Nothing is requested while mail is under "close" maintenance. A successful response only
        // refreshes the unread badge, and a failure leaves it as it was.
        if (chkFeatureMaintenanceClose("mail")) {
            return
        }
        val request = RequestMailGet(object : RequestCallback {
            override fun response(base: BaseRequest) {
                if (base.success) {
                    updateMail()
                }
            }
        }, this)
        request.execute()
    }

    /**
     * 初期化処理
     */
    private fun initHomeBottomView() {
        // ボトムメニュー初期化
        initBottomNavigation()

        // fragmentの追加
        initFragmentList()

        initListener()

        // フラグメントの動作を確認
        initFragmentFlg()
    }

    /**
     * ボトムメニュー初期化
     */
    private fun initBottomNavigation() {
        // Menu ids map to fragment positions 0 to 4 in the order of initFragmentList.
        findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_home_bottom_top -> {
                    menuItem.isChecked = true
                    setFragmentPosition(0)
                }
                R.id.menu_home_bottom_school -> {
                    menuItem.isChecked = true
                    setFragmentPosition(1)
                }
                R.id.menu_home_bottom_search -> {
                    menuItem.isChecked = true
                    setFragmentPosition(2)
                }
                R.id.menu_home_bottom_shiryou -> {
                    menuItem.isChecked = true
                    setFragmentPosition(3)
                }
                R.id.menu_home_bottom_apps -> {
                    menuItem.isChecked = true
                    setFragmentPosition(4)
                }
            }
            // Returning false tells the BottomNavigationView not to apply the selection itself.
            // Each branch marks its item as checked by hand before switching fragments.
            return@setOnNavigationItemSelectedListener false
        }
    }

    /**
     * フラグメントの動作を確認
     */
    private fun initFragmentFlg() {
        // A missing extra turns into the string "null", which matches no FragmentType name, so the
        // else branch shows the top tab.
        val flag = intent.extras?.get("fragmentFlag").toString()

        if (flag == FragmentType.TOP.name) {
            this.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.getItem(0).isChecked =
                true
            setFragmentPosition(0)
        } else if (flag == FragmentType.SEISEKI.name) {
            GA.event("seiseki_gakusyu_show")
            this.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.getItem(1).isChecked =
                true
            setFragmentPosition(1)
        } else if (flag == FragmentType.SEARCH.name) {
            this.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.getItem(2).isChecked =
                true
            setFragmentPosition(2)
        } else if (flag == FragmentType.SHINRO.name) {
            GA.event("shinro_info_show")
            this.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.getItem(3).isChecked =
                true
            setFragmentPosition(3)
        } else if (flag == FragmentType.APPS.name) {
            GA.event("app_benri_show")
            this.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.getItem(4).isChecked =
                true
            setFragmentPosition(4)
        } else {
            this.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).menu.getItem(0).isChecked =
                true
            setFragmentPosition(0)
        }
    }

    /**
     * fragment初期化
     */
    private fun initFragmentList() {
        // A fresh list of five new fragment instances. Their order fixes the positions used by the
        // navigation bar and initFragmentFlg.
        fragmentList = ArrayList()
        fragmentList!!.add(HomeTopFragment())
        fragmentList!!.add(HomeSeisekilFragment())
        fragmentList!!.add(HomeSearchFragment())
        fragmentList!!.add(HomeShinroFragment())
        fragmentList!!.add(HomeAppsFragment())
    }

    private fun initListener() {
    }

    /**
     * Hides the previously shown fragment, adds the target when it is not yet added, and shows it
     * in one transaction. Example: the first call with position 0 while lastIndex is 0 hides
     * fragment 0, then adds and shows it.
     */
    fun setFragmentPosition(position: Int) {
        val ft = supportFragmentManager.beginTransaction()
        val fd = fragmentList?.get(position)
        val fl = fragmentList?.get(lastIndex)
        // lastIndex is updated before the commits, so the next call hides this target.
        lastIndex = position
        ft.hide(fl!!)
        if (!fd!!.isAdded) {
            supportFragmentManager.beginTransaction().remove(fl).commitAllowingStateLoss()
            ft.add(R.id.ll_home_bottom_base_fragment_content, fd)
        }
        ft.show(fd)
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved.
        ft.commitAllowingStateLoss()
    }

    /**
     * 大学受験系のデータを取得する
     */
    private fun getDaigakuMstQueryResult() {
        // The master and job code requests run independently. Only the master callback continues
        // to initView, and a job code failure does not block the screen.
        val request = DaigakuMstQuery(daigakuMstQueryInfo, null)
        request.execute()
        JobCodeQuery(jobCodeQueryInfo, null).execute()
    }

    /**
     * SSOログイン
     */
    private fun setSsoLogin() {
        // A stored sns_provider_id is expired in the WebView cookie store by giving it a date in
        // the past, then flushed. This way the social login event is sent once per cookie value.
        val snsProviderId = WebCookie.getCookie("sns_provider_id")
        if (!snsProviderId.isNullOrBlank()) {
            // SNSログインイベント
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setCookie(
                ".learnsite.example",
                "sns_provider_id" + "=; expires=Thu, 01 Jan 1970 00:00:00 UTC; path=/;"
            )
            cookieManager.flush()

            val event = mapOf(
                "login_success" to snsProviderId
            )
            GA.event("social_login", event)
        }
        // The same three cookie values are sent both as event parameters and as Firebase user
        // properties.
        val grade = WebCookie.getDigiGrade()
        val daihyoCode = WebCookie.getCookie("daihyo_code")
        val schCode = WebCookie.getCookie("ga-value12")

        GA.event(
            "app_login",
            mapOf(
                "user_grade" to grade,
                "daihyo_code" to daihyoCode,
                "sch_cd" to schCode
            )
        )
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics.setUserProperty("grade", grade)
        mFirebaseAnalytics.setUserProperty("daihyo_code", daihyoCode)
        mFirebaseAnalytics.setUserProperty("sch_cd", schCode)

        // sassiのユーザーか確認
        val loginid = appStorage().getSnsLoginInfo().loginid
        // Login ids starting with "SASSI" in any letter case set the banner flag. Nothing here
        // ever sets it back to false.
        val contain = loginid.startsWith("SASSI", ignoreCase = true) // 判定
        if (contain) {
            appContext().messageBannerShowFlg = true
        }

        // マナビIDを送信
        TaskSendManabiId().execute()
        // DMPのセグメント情報を確認する
        if (WebCookie.getDigiDigiorder() == "1") {
            // The segment is fetched when none is stored, or when the stored one is more than 24
            // whole hours old. The hours come from integer division, so 24h59m gives 24 and no
            // refetch, while 25h triggers one.
            if (appStorage().getDMPSegment() != null) {
                var diffMs: Long? =
                    System.currentTimeMillis() - appStorage().getDMPTime()
                val diffHours = diffMs!! / (1000 * 60 * 60)
                if (diffHours > 24) {
                    getDaigakuDMPSegmentPost()
                }
            } else {
                getDaigakuDMPSegmentPost()
            }
        }
        // カレンダーのログイン通知を登録
        calendarLoginAddNotification(this)

        // ログイン更新時間の保存
        appStorage().setLoginRefreshTime(System.currentTimeMillis())
    }

    /**
     * DMPのセグメント情報を取得する
     */
    private fun getDaigakuDMPSegmentPost() {
        // Results arrive in daigakuDMPSegmentPostInfo, which stores the segment and its time.
        val request = DaigakuDMPSegmentPost(daigakuDMPSegmentPostInfo, this)
        request.execute()
    }

    /**
     * Writes a flag cookie with a fixed encoded value into the WebView cookie store for the site
     * domain. flush writes it to persistent storage.
     */
    private fun setAddmpFlgCookie() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val cookie = "AddmpFlg" + "=" + "MQ%3D%3D" + "; domain=" + "learnsite.example" +
                "; path=/"
        cookieManager.setCookie("learnsite.example", cookie)
        cookieManager.flush()
    }

    /**
     * 累計ログイン日数の取得
     */
    private fun getTotalLoginDays() {
        // Shows the progress overlay while the login-day count is fetched. Both result methods
        // below hide it.
        findViewById<FrameLayout>(R.id.fl_homeBottom_progressbar).visibility = View.VISIBLE
        TaskGetTotalLoginDays(this).execute()
    }

    /**
     * 累計ログイン日数の取得成功
     */
    fun getTotalLoginDaysSuccess(result: Totalloginday) {
        // A null count is stored as 0. The camera alarm check then runs on the fresh value.
        appContext().cameraTotalLoginDays = result.loginCount ?: 0
        findViewById<FrameLayout>(R.id.fl_homeBottom_progressbar).visibility = View.GONE
        cameraLoginAddNotification(this)
    }

    /**
     * 累計ログイン日数の取得失敗
     */
    fun getTotalLoginDaysFailed() {
        // A failed fetch stores 0, which appears in neither milestone array, so no camera alarm is
        // scheduled or cancelled.
        appContext().cameraTotalLoginDays = 0
        findViewById<FrameLayout>(R.id.fl_homeBottom_progressbar).visibility = View.GONE
    }

    /**
     * ローカルプッシュ
     */
    private fun sendLocalPushGAEvent() {
        // Each extra is checked on its own, so an intent carrying several flags logs one event per
        // flag. For the timer extra, "1" and "0" select different labels, and other values log
        // nothing.
        val isFromTimerLocalPush: String? = intent.getStringExtra("isFromTimerLocalPush")
        if (isFromTimerLocalPush == "1")
            GA.event("tap_localpush_notification", mapOf("is_from_push" to "timer_countdown"))
        if (isFromTimerLocalPush == "0")
            GA.event("tap_localpush_notification", mapOf("is_from_push" to "timer_reminder"))
        val isFromCalendarLocalPush: String? = intent.getStringExtra("isFromCalendarLocalPush")
        if (isFromCalendarLocalPush == "1") {
            GA.event("tap_localpush_notification", mapOf("is_from_push" to "calendar"))
        }
        val isFromCameraLocalPush: String? = intent.getStringExtra("isFromCameraLocalPush")
        if (isFromCameraLocalPush == "1") {
            GA.event("tap_localpush_notification", mapOf("is_from_push" to "camera"))
        }
    }

    // エラー処理
    fun netError() {
        // NEW_TASK together with CLEAR_TOP starts ErrorActivity. This activity does not call
        // finish itself.
        val intent = Intent(this, ErrorActivity::class.java)
        // 他画面を全て終了して、ErrorActivityを開始する
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}

const val PERMISION_CAMERA = 1003
/**
 * Same value as the literal request code used by login() and checkMenuMyPageLogin.
 */
const val RequestCodeLogin = 1

/**
 * 機能メンテナンス(close)を確認し、該当する場合はポップアップを表示する
 * @param feature_id 機能ID
 * @param context Context
 *
 * @return true:メンテナンス/false:メンテナンスでない
 */
fun chkFeatureMaintenanceCloseWithPopup(feature_id: String, context: Context): Boolean {
    // 最初に一致した機能を対象とする
    val feature = appContext().startInfo?.maintenance?.features?.firstOrNull { it.feature == feature_id }
    // Only the first entry with this feature id is examined. Example: with [mail/alert,
    // mail/close] this returns false, and getFeatureMaintenanceAlert, which takes the last match,
    // returns null.
    if (feature != null && feature.type == "close") {
        AlertDialog.Builder(context)
            .setTitle(feature.title)
            .setMessage(feature.message)
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> }
            .create()
            .show()
        return true
    }
    return false
}

/**
 * 機能メンテナンス(close)を確認する
 * @param feature_id 機能ID
 *
 * @return true:メンテナンス/false:メンテナンスでない
 */
fun chkFeatureMaintenanceClose(feature_id: String): Boolean {
    // 最初に一致した機能を対象とする
    val feature = appContext().startInfo?.maintenance?.features?.firstOrNull { it.feature == feature_id }
    // Same first-match rule as the popup version, but shows nothing, for callers that only need
    // the answer.
    return feature != null && feature.type == "close"
}

/**
 * 機能メンテナンス(alert)を取得する
 * @param feature_id 機能ID
 *
 * @return alertの場合は対象機能、それ以外はnull
 */
fun getFeatureMaintenanceAlert(feature_id: String): MaintenanceFeature? {
    // 最後に一致した機能を対象とする
    val feature = appContext().startInfo?.maintenance?.features?.lastOrNull { it.feature == feature_id }
    // Uses the last matching entry, unlike the close checks, and returns it only when its type is
    // "alert".
    if (feature != null && feature.type == "alert") {
        return feature
    }
    return null
}

/**
 * push通知のデータを処理する
 * @param activity Activity
 */
fun handlePushMessage(activity: Activity) {
    // The payload is cleared before it is handled, so a later call cannot replay the same
    // notification.
    if (appContext().pushData == null) {
        return
    }
    val pushData = appContext().pushData!!
    appContext().pushData = null

    // A pinpoint_url key takes priority over every action. When the value is blank, the payload is
    // consumed and nothing opens.
    val pinpointUrl = pushData.getString("pinpoint_url")
    if (pinpointUrl != null) {
        if (pinpointUrl.isNotBlank()) {
            appContext().pushFlg = true
            Common.openURLIn(pinpointUrl, activity)
        }
        return
    }

    // action, id and data are all required. The tap event is logged once action and id exist, even
    // if data is missing.
    val action = pushData.getString("action") ?: return
    val id = pushData.getString("id") ?: return
    GA.event("tap_push_notification", mapOf("id" to id, "action" to action))
    val data = pushData.getString("data") ?: return
    appContext().pushFlg = true
    // Bad JSON or a missing key throws, and the error is caught and logged. Unknown actions do
    // nothing, but pushFlg stays set.
    try {
        when (action) {
            "open_url_inapp" -> {
                val url = JSONObject(data).getString("url")
                Common.openURLIn(url, activity)
            }
            "show_message" -> {
                // The message screen opens only when mail is not under "close" maintenance and
                // Common.showMail() allows it. Otherwise the payload is dropped.
                if (!chkFeatureMaintenanceClose("mail") && Common.showMail()) {
                    val msgId = JSONObject(data).getString("message_id")
                    handlePushMoshiMsg(msgId, activity)
                }
            }
            "open_url_browser" -> {
                val url = JSONObject(data).getString("url")
                Common.openURLOut(url, activity)
            }
        }
    } catch (e: Throwable) {
        Logger.e(e, "")
    }
}

/**
 * メッセージのタイムライン画面を開く
 * @param anaId メッセージID
 * @param activity Activity
 */
fun handlePushMoshiMsg(anaId: String, activity: Activity) {
    // The message id travels as the "anaId" extra of the timeline intent.
    val intent = Intent(activity, MoshiMsgTimeLineActivity::class.java)
    intent.putExtra("anaId", anaId)
    activity.startActivity(intent)
}

/**
 * カレンダーログインアラーム追加 push通知判断
 * @param context Context
 */
fun calendarLoginAddNotification(context: Context) {
    // An empty or missing list returns without saving. Otherwise each entry that has no
    // alarmRequestId and a future time gets one alarm, and the whole list is saved afterwards.
    val pushList = appStorage().getCalendarPush()
    if (pushList.isNullOrEmpty()) {
        return
    }
    val usedRequestIds = mutableSetOf<Int>()
    pushList.forEach {
        // アラームリクエストIDがあれば処理しない
        if (it.alarmRequestId.isNotBlank()) return@forEach

        // 時間
        val timeStr = "${it.pushDateStr} ${it.pushTimeStr}"
        // Date and time are joined as "yyyy-MM-dd HH:mm" and parsed in the device's default time
        // zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPAN)
        val pushTime = sdf.parse(timeStr, ParsePosition(0)).time
        // アラームセットした時間より現時間の方が大きければ処理しない
        if(pushTime > System.currentTimeMillis()) {
            // Entries in the past get no alarm and keep a blank alarmRequestId, so every later
            // call checks them again.
            val intent = Intent(context, CalendarAlarmReceiver::class.java)
            // 例：マナビジョン          18:30
            var title = "マナビジョン          ${it.pushTimeStr}"
            // A blank name becomes "無題", and a blank body gets the standard notice text.
            var nm = it.pushNm
            if (nm.isNullOrBlank()) {
                nm = "無題"
            }
            var contentt = it.pushContent
            if (contentt.isNullOrBlank()) {
                contentt = "カレンダーに登録された予定のお知らせです"
            }
            // The notification body has two lines: the name first, then the content.
            val content = listOf(nm, contentt).joinToString("\n")
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            // The request id is the current millisecond count truncated to Int. If that id was
            // already used in this call, it is incremented until free. Example: two entries read
            // the same value N and get N and N+1.
            var alarmRequestId = System.currentTimeMillis().toInt()
            while (!usedRequestIds.add(alarmRequestId)) alarmRequestId++
            it.alarmRequestId = alarmRequestId.toString()
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // id. FLAG_IMMUTABLE satisfies the mutability flag that newer Android versions
            // require.
            val pIntent =
                PendingIntent.getBroadcast(
                    context, alarmRequestId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // canScheduleExactAlarms exists only from Android 12 (S), hence the version guard.
            // Without permission the alarm falls back to the inexact setAndAllowWhileIdle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pushTime, pIntent)
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, pushTime, pIntent)
            }
        }
    }
    // Saving the list stores the assigned request ids so later calls skip those entries. It is
    // saved even when nothing changed.
    appStorage().setCalendarPush(pushList)
}

/**
 * マイページ / シンロマップ / シンロPG / マナビコンパス メンテナンスを設定する
 */
fun setDatanetMaintenance() {
    // Replaces the entire feature list with four "close" entries, so any earlier entries, such as
    // mail, are dropped. Nothing happens when startInfo or its maintenance is null.
    val mypageFeature = MaintenanceFeature()
    mypageFeature.feature = "mypage"
    mypageFeature.type = "close"

    val shinromapFeature = MaintenanceFeature()
    shinromapFeature.feature = "shinromap"
    shinromapFeature.type = "close"

    val shinropgFeature = MaintenanceFeature()
    shinropgFeature.feature = "shinropg"
    shinropgFeature.type = "close"

    val manabiCompassFeature = MaintenanceFeature()
    manabiCompassFeature.feature = "manabiCompass"
    manabiCompassFeature.type = "close"

    var featureList: MutableList<MaintenanceFeature> = ArrayList()
    featureList.add(mypageFeature)
    featureList.add(shinromapFeature)
    featureList.add(shinropgFeature)
    featureList.add(manabiCompassFeature)

    appContext().startInfo?.maintenance?.features = featureList
}

/**
 * ターゲットメンテ有無を確認する（マイページ / シンロマップ / シンロPG / マナビコンパス）
 * @param feature_id 機能（「mypage」、「shinromap」、「shinropg」、「manabiCompass」）
 *
 * @return true:メンテナンス/false:メンテナンスでない
 */
fun checkDatanetMaintenance(feature_id: String): Boolean {

    // The global maintenance flag wins. Otherwise only the first entry with this id is checked for
    // "close". Example: isMaintenance false with a shinromap/close entry returns true for
    // "shinromap".
    var isMaintenance = appContext().startInfo?.maintenance?.isMaintenance ?: false
    if (!isMaintenance) {
        appContext().startInfo?.maintenance?.features?.let { featureList ->
            val targetFeature = featureList.filter { it.feature == feature_id }
            if (targetFeature.isNotEmpty() && targetFeature[0].type == "close") {
                isMaintenance = true
            }
        }
    }
    return isMaintenance
}

/**
 * カメラログインアラーム追加
 * @param context Context
 */
fun cameraLoginAddNotification(context: Context) {
    // カメラログインアラーム表示日付
    val cameraLoginDays = arrayOf(2, 4, 9, 19, 29)
    // カメラプッシュ通知におけるログイン日数
    val totalLoginDaysByCameraPush = appContext().cameraTotalLoginDays
    // カメラログインアラーム(毎回ALARM_REQUEST_CODE=20)
    val ALARM_REQUEST_CODE = 20

    // ログイン日数
    if (cameraLoginDays.contains(totalLoginDaysByCameraPush)) {
        // A camera alarm is scheduled once per milestone count (2, 4, 9, 19 or 29 login days). The
        // count is recorded in the finished list, so it is never scheduled again. Example: at day
        // 4 the alarm is set for tomorrow at 19:00 and "4" is stored.
        val finishedList = appStorage().getCameraPushFinishedList()
        if (!finishedList.contains(totalLoginDaysByCameraPush.toString())) {

            // 翌日の19時にする
            var dateCal = Calendar.getInstance()
            dateCal.time = Date()
            // Calendar is lenient by default, so adding one to the day of month rolls over month
            // and year ends. Example: 31 January becomes 1 February.
            dateCal.set(
                Calendar.DAY_OF_MONTH,
                dateCal.get(Calendar.DAY_OF_MONTH) + 1
            )
            val pattern = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
            // The time of day is fixed to 19:00:00 and parsed back to epoch milliseconds in the
            // default time zone.
            val date1 = pattern.format(dateCal.time)+" 19:00:00"
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
            val pushTime = sdf.parse(date1, ParsePosition(0)).time
            // アラームをセットする
            val intent = Intent(context, CameraAlarmReceiver::class.java)
            // Every camera alarm uses request code 20 with the same intent, so a new schedule
            // replaces any pending camera alarm instead of adding another.
            val alarmRequestId = ALARM_REQUEST_CODE
            val pIntent =
                PendingIntent.getBroadcast(
                    context, alarmRequestId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pushTime, pIntent)
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, pushTime, pIntent)
            }

            // 通知送信完了日数リストに追加する
            val mList = mutableListOf<String>()
            mList.addAll(finishedList)
            mList.add(totalLoginDaysByCameraPush.toString())
            appStorage().setCameraPushFinishedList(mList)
        }
    }

    // Each of these counts is one more than a milestone. If the next day's count is reached before
    // 19:00, the pending alarm is cancelled, and the finished list still keeps the milestone so it
    // is not scheduled again.
    val loginDays = arrayOf(3, 5, 10, 20, 30)
    // The string comparison works because "HH:mm:ss" is fixed-width 24-hour time. Example:
    // "18:59:59" < "19:00:00".
    val currentTime = SimpleDateFormat("HH:mm:ss", Locale.JAPAN).format(Date())
    // 19時前にアプリ起動した場合、カメラログインアラーム解除 且つ 通知送信完了日数リストに残す
    if (loginDays.contains(totalLoginDaysByCameraPush) && currentTime < "19:00:00") {
        // カメラログインアラーム解除
        cancelCameraLoginNotification(context, ALARM_REQUEST_CODE)
    }
}

/**
 * カメラログインアラーム 解除
 * @param context Context
 * @param requestCode リクエストコード
 */
fun cancelCameraLoginNotification(context: Context, requestCode: Int) {
    // カメラアラームのPendingIntentの作成
    val intent = Intent(context, CameraAlarmReceiver::class.java)
    // The intent class and request code match the ones used when scheduling, so the alarm that
    // cancel removes is the scheduled one.
    val pIntent =
        PendingIntent.getBroadcast(
            context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE
        )

    //PendingIntentのアラームの解除
    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    am.cancel(pIntent)
}
