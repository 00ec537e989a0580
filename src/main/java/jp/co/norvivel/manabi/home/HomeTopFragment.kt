/*
 * Fills the home top screen from several asynchronous requests, and each callback checks that the
 * view still exists before touching it. onResume drives each refresh: it shows pending notices one
 * after another, and reloads the DMP WebView and the PR banner. For logged-in users it also sums
 * this week's study minutes across paged history requests, lists the saved exams and requests the
 * wished-school list. The school list, sorted by wish rank, is kept in scchList, which the
 * school-group tap and the recommendation search both read. A 302 from the school request leads to
 * re-login or logout.
 */
package jp.co.norvivel.manabi.home

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import aws.model.ResStudyHistoryList

import com.bumptech.glide.Glide
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.daigaku.DaigakuSearchResultActivity
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.home.model.ExamSearchInfo
import jp.co.norvivel.manabi.home.model.ScchItem
import jp.co.norvivel.manabi.home.model.TopPRBannerModel
import jp.co.norvivel.manabi.monshin.MonshinTutorialActivity
import jp.co.norvivel.manabi.tekikensa.TekikensaQuestionActivity
import jp.co.norvivel.manabi.timer.TaskGetStudyHistoryList2

// Splits the value in half across two user properties, "<name>_1" and "<name>_2".
fun setSplitGA(name: String, value: String) {
    // Example: a 5-character value gives half 2, so "_1" gets the first 2 characters and "_2" gets
    // the last 3.
    val half = value.length / 2
    // A value shorter than 2 characters gives half 0, so no property is set at all.
    if (half > 0) {
        val str_1: String = value.substring(0, half)
        val str_2: String = value.substring(half, value.length)
        Firebase.analytics.setUserProperty("${name}_1", str_1)
        Firebase.analytics.setUserProperty("${name}_2", str_2)
    }
}

/**
 * ホームのトップタブ（マイページ）
 * PRバナー、DMPページ、今週の勉強時間、志望校、受験した試験を表示する
 */
class HomeTopFragment : Fragment() {

    // 今週の勉強時間（分）の集計用
    private var studyMinutes = 0
    /**
     * Page of study history being requested; each new load resets it to 1, and it advances while
     * results report more pages.
     */
    private var studyPageNo = 1
    /**
     * The date range is kept for the whole paged load, so every page request uses the same bounds
     * as the first.
     */
    private var studyDateFrom = ""
    private var studyDateTo = ""
    /**
     * True from the first page request until the last page or a failure is handled; a load asked
     * for during that time only sets studyReloadPending.
     */
    private var studyLoading = false
    /**
     * Set when a load is asked for mid-fetch; the next callback then drops its result and restarts
     * the load from page 1.
     */
    private var studyReloadPending = false

    // 志望校（志望順）
    private var scchList: List<ScchItem> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_top, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.wv_top_dmp)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // DMPページ以外への遷移はアプリ内ブラウザか外部ブラウザで開く
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The handler opens any non-DMP URL in the in-app or external browser; the check
                // below then stops this WebView from loading it too, so the DMP page stays shown.
                DmpPageStartedHandler(url, this@HomeTopFragment)(requireContext())
                if (url != null && !url.contains("${appContext().manabiHost}app_top_dmp.html")) {
                    view?.stopLoading()
                }
            }
        }

        view.findViewById<View>(R.id.iv_top_help).setOnClickListener {
            startActivity(Intent(requireContext(), HelpTutorialActivity::class.java))
        }
        view.findViewById<View>(R.id.tv_top_shindan).setOnClickListener {
            ShindanSelectDialog(requireContext(), R.style.InfoDialogBackground, requireActivity(),
                { startActivity(Intent(requireContext(), TekikensaQuestionActivity::class.java)) },
                { startActivity(Intent(requireContext(), MonshinTutorialActivity::class.java)) }
            ).show()
        }
        view.findViewById<View>(R.id.ll_top_shibokou_group).setOnClickListener {
            // scchList stays empty until a school response arrives with entries, so an early tap
            // also shows the no-school dialog.
            if (scchList.isEmpty()) {
                NoShibokouDialog(requireContext(), R.style.InfoDialogBackground).show()
            } else {
                Common.openManabiIn("manabimypage/web/shiboulist/index.html", requireContext())
            }
        }
        view.findViewById<View>(R.id.tv_top_recommend).setOnClickListener {
            // scchList is sorted by wishRank, so the first entry is the best-ranked school; with
            // no schools the tap does nothing.
            scchList.firstOrNull()?.let { oneShotSearch(it.univCd) }
        }
    }

    /**
     * ログアウト後は HomeBottomBaseActivity から直接呼ばれるので、View が無い場合は何もしない
     */
    override fun onResume() {
        super.onResume()
        val view = view ?: return
        handlePushMessage(requireActivity())
        showShiraseLast()

        view.findViewById<WebView>(R.id.wv_top_dmp).loadUrl("${appContext().manabiHost}app_top_dmp.html")
        TopPRBannerXmlInfo(prBannerResp, requireActivity()).execute()

        val isLogin = Common.isLogin()
        view.findViewById<LinearLayout>(R.id.ll_top_login_group).visibility = if (isLogin) View.VISIBLE else View.GONE
        // Logged-out users stop here, and the study, exam and school sections are neither loaded
        // nor shown.
        if (!isLogin) return

        // カレンダーで使うOCANの機能OFFリスト
        if (appContext().ocanCodes.isEmpty()) {
            // Requested only while the code list is empty; once it is non-empty, later resumes
            // skip the request.
            RequestOCanTab(NoCallback, requireActivity()).execute()
        }
        loadStudyHistory()
        showExamList()
        // During maintenance the school list shows an unavailable message and no request is sent.
        if (checkDatanetMaintenance("mypage")) {
            view.findViewById<TextView>(R.id.tv_top_shibokou_list).text = "現在ご利用できません"
        } else {
            view.findViewById<FrameLayout>(R.id.fl_hometop_progressbar).visibility = View.VISIBLE
            ScchRequestJsonInfo(scchResp, requireActivity()).execute()
        }
    }

    /**
     * まだ表示していないお知らせのうち、ログイン状況と学年に合うものを1件ずつ表示する。
     * "once" と "emergency" はチェック済みで開くので、閉じると表示済みになる
     */
    private fun showShiraseLast() {
        val activity = activity ?: return
        // Picks the first notice that shiraseCanShow accepts for the current login state and
        // grade; if none matches, nothing is shown.
        val item = appContext().shiraseLast.firstOrNull { shiraseCanShow(it, Common.isLogin(), WebCookie.getDigiGrade()) } ?: return
        // Removed before showing, so the call made on dismiss moves on to the next matching notice
        // instead of repeating this one.
        appContext().shiraseLast.remove(item)
        val dlg = shiraseDialog(activity, item)
        dlg.setOnDismissListener {
            // Only a checked box records the notice as shown in storage; if it is unchecked, the
            // notice is only dropped from the in-memory list.
            if (dlg.findViewById<CheckBox>(R.id.show_checkbox).isChecked) {
                appStorage().addShiraseShown(item.id)
            }
            // Chains the notices one at a time: each dismissal shows the next, until none matches.
            showShiraseLast()
        }
        dlg.show()
        GA.event("show_information_dialog", mapOf("id" to item.id, "auto" to "true"))
    }

    /**
     * PRバナー。画像リンクからランダムに1つ表示する
     */
    private val prBannerResp = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val view = view ?: return
            val imageView = view.findViewById<ImageView>(R.id.iv_top_pr_banner)
            // Each image link becomes its own model, so every link across all items has the same
            // chance of being picked, rather than every item.
            val banner = (base as TopPRBannerXmlInfo).bannerList.flatMap { item ->
                item.imagelinks.map { link ->
                    TopPRBannerModel().apply {
                        univcode = item.univcode
                        univname = item.univname
                        imageLinkId = link.id
                        imagelink = link.imagelink
                        jumpurl = item.jumpurl
                    }
                }
            }.randomOrNull()
            // A failed request or an empty list hides the banner instead of keeping an old image.
            if (!base.success || banner == null) {
                imageView.visibility = View.GONE
                return
            }
            imageView.visibility = View.VISIBLE
            Glide.with(this@HomeTopFragment).load(banner.imagelink).fitCenter().dontAnimate().into(imageView)
            imageView.setOnClickListener {
                Common.openURL(banner.jumpurl, requireContext())
            }
        }
    }

    /**
     * 今週（6日前〜今日）の勉強記録を取得する
     */
    private fun loadStudyHistory() {
        // A load already in progress is not started twice; the flag makes its callback restart
        // with fresh dates.
        if (studyLoading) {
            studyReloadPending = true
            return
        }
        studyLoading = true
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        val cal = Calendar.getInstance()
        studyDateTo = format.format(cal.time)
        // Runs from six days back to today, which is seven calendar days including today.
        cal.add(Calendar.DAY_OF_MONTH, -6)
        studyDateFrom = format.format(cal.time)
        // The total and the page are reset here because each page adds into studyMinutes.
        studyMinutes = 0
        studyPageNo = 1
        TaskGetStudyHistoryList2(this, studyPageNo, studyDateFrom, studyDateTo).execute()
    }

    fun getStudyHistorySuccess(result: ResStudyHistoryList) {
        // A reload was asked for mid-fetch, so this page is discarded. studyLoading is cleared
        // first so that loadStudyHistory starts a new load instead of just setting the flag again.
        if (studyReloadPending) {
            studyLoading = false
            studyReloadPending = false
            loadStudyHistory()
            return
        }
        // A missing or non-numeric studyTime counts as 0 minutes.
        result.result?.forEach { studyMinutes += it.studyTime?.toIntOrNull() ?: 0 }
        // 続きがあれば次のページも集計する
        if (result.hasNext == true) {
            studyPageNo++
            TaskGetStudyHistoryList2(this, studyPageNo, studyDateFrom, studyDateTo).execute()
            return
        }
        studyLoading = false
        // Example: 125 minutes shows as 2時間5分.
        view?.findViewById<TextView>(R.id.tv_top_study_time)?.text = "${studyMinutes / 60}時間${studyMinutes % 60}分"
    }

    fun getStudyHistoryFailed() {
        // Cleared first so that a pending reload can start; with no reload pending, the time shows
        // "-".
        studyLoading = false
        if (studyReloadPending) {
            studyReloadPending = false
            loadStudyHistory()
            return
        }
        view?.findViewById<TextView>(R.id.tv_top_study_time)?.text = "-"
    }

    /**
     * 志望校一覧
     */
    private val scchResp = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val view = view ?: return
            // The spinner is hidden before any outcome is handled, including the 302 path.
            view.findViewById<FrameLayout>(R.id.fl_hometop_progressbar).visibility = View.GONE
            val req = base as ScchRequestJsonInfo
            if (req.responseCode == 302) {
                // (web側）cookieの有効期限切れが疑われる場合
                handleWebCookieExpires()
                return
            }
            val textView = view.findViewById<TextView>(R.id.tv_top_shibokou_list)
            // A failed request or a non-zero header resultCode shows the error text and keeps the
            // previous scchList.
            if (!req.success || req.scchRespInfo.header.resultCode != 0) {
                textView.text = "志望校を取得できませんでした"
                return
            }
            // Schools from all stdt entries are merged into one list ordered by wishRank; sortedBy
            // is stable, so equal ranks keep their response order.
            scchList = req.scchRespInfo.stdt.flatMap { it.scch.toList() }.sortedBy { it.wishRank }
            textView.text = if (scchList.isEmpty()) {
                "志望校が登録されていません"
            } else {
                scchList.joinToString("\n") { "第${it.wishRank}志望 ${it.kjNmUnivNm} ${it.kjNmFculNm} ${it.kjNmSbjtNm}" }
            }
            // The recommendation button appears only when there is a first-choice school to search
            // from.
            view.findViewById<TextView>(R.id.tv_top_recommend).visibility =
                if (scchList.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * 第1志望校に近い条件で大学を検索する
     */
    private fun oneShotSearch(univCd: String) {
        // The response callback hides this spinner on either outcome, unless the view is already
        // gone.
        requireView().findViewById<FrameLayout>(R.id.fl_hometop_progressbar).visibility = View.VISIBLE
        DaigakuOneShotSearch(object : RequestCallback {
            override fun response(base: BaseRequest) {
                val view = view ?: return
                view.findViewById<FrameLayout>(R.id.fl_hometop_progressbar).visibility = View.GONE
                val info = (base as DaigakuOneShotSearch).oneShotSearchInfo
                if (!base.success || info == null) {
                    Common.tipNetworkError(requireContext())
                    return
                }
                val result = info.result
                // The search parameters are stored in appContext().queryParams before
                // DaigakuSearchResultActivity is started.
                appContext().queryParams = DaigakuQueryParams().apply {
                    // Null bounds become empty strings, a null sk gives an empty array, and null
                    // entries in kt and pc are dropped.
                    hf = result.hn?.toString() ?: ""
                    ht = result.hx?.toString() ?: ""
                    sk = listOfNotNull(result.sk).toTypedArray()
                    kt = result.kt.filterNotNull().map { it.toString() }.toTypedArray()
                    pc = result.pc.filterNotNull().map { it.toString() }.toTypedArray()
                }
                startActivity(Intent(requireContext(), DaigakuSearchResultActivity::class.java))
            }
        }, requireActivity(), univCd).execute()
    }

    /**
     * 成績タブで保存した試験マスタを新しい順（年度・回・学年）に表示する
     */
    private fun showExamList() {
        val textView = requireView().findViewById<TextView>(R.id.tv_top_exam_list)
        val json = appStorage().getStorageExamSearch()
        // A blank stored string or any parse error yields null, which falls through to the no-exam
        // message.
        val exams = try {
            if (json.isBlank()) null
            else Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ExamSearchInfo::class.java).fromJson(json)?.exam
        } catch (e: Exception) {
            null
        }
        if (exams.isNullOrEmpty()) {
            textView.text = "受験した試験はありません"
            return
        }
        // The innermost comparator decides first: year descending, then ties by tms descending,
        // then by gr descending, with null values last at each level.
        val comparator = ExamGrDescendingComparator(ExamTmsDescendingComparator(ExamYearDescendingComparator()))
        textView.text = exams.sortedWith(comparator).joinToString("\n") { "${it.year}年度 ${it.prcexmNm}" }
    }

    /**
     * 自動ログインならログインし直し、そうでなければログアウトする
     */
    private fun handleWebCookieExpires() {
        // Auto login takes priority over SNS auto login. With neither, the activity logs out, and
        // if it is not a HomeBottomBaseActivity nothing happens.
        if (appStorage().getAutoLogin()) {
            val intent = Intent(requireContext(), RefreshLoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } else if (appStorage().getSnsAutoLogin()) {
            val intent = Intent(requireContext(), LoginActivity::class.java)
            intent.putExtra("isFromMyPageExpires", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } else {
            (activity as? HomeBottomBaseActivity)?.homeLogout()
        }
    }
}
