/*
 * Builds the home "seiseki" tab, a list of entries that open score, test and study services in
 * in-app or external browsers, in single sign-on pages, or in native screens. Listeners are
 * attached once when the view is created. On every resume, initCheck resets all entries to usable.
 * For a logged-in user it then chains requests: contract checks, exam history, score trend, basic
 * info and exam master, then the STP bundle. Each response callback stores its result in a field
 * or in appStorage and starts the next step. Every branch of the chain ends in initView, which
 * disables entries or adds hints from the collected flags and maintenance checks, then hides the
 * progress overlay.
 */
package jp.co.norvivel.manabi.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.model.ExmntExamItem
import jp.co.norvivel.manabi.home.model.ProgramsOrderItem
import jp.co.norvivel.manabi.home.model.StdtSuii
import jp.co.norvivel.manabi.home.model.SuiiInfo
import jp.co.norvivel.manabi.home.model.postExamRequest
import jp.co.norvivel.manabi.portfolio.PfoTopActivity

/**
 * Holds the flags gathered by the request chain between onResume and initView. All work runs
 * through requireView(), so the methods that use it are only valid while the fragment has a view.
 */
class HomeSeisekilFragment : Fragment() {

    /**
     * Hint texts picked by index in initView. Index 0 says the entry is only for adopting schools.
     * Index 1 says it opens to adopting schools after grades are released. Index 2 says it is
     * temporarily unavailable. Index 3, used for every maintenance case, says it is currently
     * unavailable.
     */
    val hint_message_list = listOf(
        "採用校のみ利用できます",
        "採用校のみ成績公開後に利用できます",
        "一時的に利用できません",
        "現在ご利用できません"
    )

    /**
     * Member type copied from WebCookie at the start of each initCheck.
     */
    private var memberType = ""
    /**
     * MJ contract result: "0" leaves the 実力診断テスト２ entry enabled, "1" and "2" disable it with hint
     * 1 or 2, and "" (the reset value) disables it with no hint text of its own. A failed request
     * is stored as "2".
     */
    private var mjOrderCheck = ""
    /**
     * STP bundle contract result, set from the response or "2" on failure. Only "0" leads on to
     * fetching the bundle programs.
     */
    private var bundleSTPOrdersCheck = ""
    /**
     * Programs returned for the "bundle" order. Only the first element's tasks are inspected.
     */
    private var stpProgramsBundle: List<ProgramsOrderItem> = emptyList()
    /**
     * Set to "2" when the programs request succeeds, then to "0" if the first program has a
     * finished "view-results" task. It stays "" when the request fails.
     */
    private var bundleSTPProgramsCheck = ""
    /**
     * Exam history state read by initView: "0" history present, "1" history empty, "2" request or
     * result error. Only "0" lets the study program entry appear.
     */
    private var rirekiCheck = "0"
    /**
     * Last score trend response. It is reset to an empty StdtSuii on each initCheck.
     */
    private var stdtSuii: StdtSuii = StdtSuii()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_seiseki, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound once per view. Enabled and visible state is decided later in
        // onResume, so a disabled LinearLayout simply ignores clicks.
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Running the checks on every resume re-evaluates login and contracts when the user comes
        // back, for example from LoginActivity.
        initCheck()
    }

    /**
     * Puts every entry back to its default before initView runs. initView only ever disables or
     * hides entries, so without this reset a state from an earlier resume would stay after the
     * cause is gone. The study program entry is the exception: it starts hidden and only initView
     * can show it.
     */
    private fun initAllBotton() {
        // moshi
        requireView().findViewById<LinearLayout>(R.id.ll_moshi_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_moshi_hint).visibility = View.GONE
        // 新・学習力診断テスト 実力編から始める
        requireView().findViewById<LinearLayout>(R.id.ll_study_program_group).visibility = View.GONE
        // 基礎診断
        requireView().findViewById<LinearLayout>(R.id.ll_shinromap_kiso_test_group).isEnabled = true
        // 実力診断テスト２
        requireView().findViewById<LinearLayout>(R.id.ll_shinromap_jitsuryoku_test_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_shinromap_jitsuryoku_test_hint).visibility = View.GONE
        // STP
        requireView().findViewById<LinearLayout>(R.id.ll_shinro_tattsei_program_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_tattsei_program_hint).visibility = View.GONE
        // 適性検査Ⅲ・Ⅳ
        requireView().findViewById<LinearLayout>(R.id.ll_tekisei_kensa_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_tekisei_kensa_hint).visibility = View.GONE
        // classi
        requireView().findViewById<LinearLayout>(R.id.ll_classi_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_classi_hint).visibility = View.GONE
        // P-スタディ
        requireView().findViewById<LinearLayout>(R.id.ll_p_study_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_p_study_hint).visibility = View.GONE
        // Pプラス
        requireView().findViewById<LinearLayout>(R.id.ll_p_plus_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_p_plus_hint).visibility = View.GONE
        // 進路指導サポートWeb
        requireView().findViewById<LinearLayout>(R.id.ll_shinro_support_web_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_shinro_support_web_hint).visibility = View.GONE
        // リテラスシステム
        requireView().findViewById<LinearLayout>(R.id.ll_literas_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_literas_hint).visibility = View.GONE
        // 志望理由書サポート
        requireView().findViewById<LinearLayout>(R.id.ll_shibou_riyushyou_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_shibou_riyushyou_hint).visibility = View.GONE
        // ポートフォリオ
        requireView().findViewById<LinearLayout>(R.id.ll_portfolio_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_portfolio_hint).visibility = View.GONE
        // タイピング
        requireView().findViewById<LinearLayout>(R.id.ll_typing_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_typing_hint).visibility = View.GONE
        // 志望校応援
        requireView().findViewById<LinearLayout>(R.id.ll_shiboukou_ouen_group).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_shiboukou_ouen_hint).visibility = View.GONE
        // compass
        requireView().findViewById<LinearLayout>(R.id.ll_compass_group).visibility = View.VISIBLE
        // NORVIVEL EXAM
        requireView().findViewById<LinearLayout>(R.id.ll_renkei_system).visibility = View.VISIBLE
    }

    /**
     * Applies the collected flags to the entries. It is called once at the end of the request
     * chain, or directly when logged out, and it ends by hiding the progress overlay.
     */
    private fun initView() {
        if (Common.isLogin()) {

            // Any digi order value other than "1" marks the user as not under an adopting-school
            // order, so the mock exam entry is disabled with hint 0.
            if (WebCookie.getDigiDigiorder() != "1") {
                // moshi
                requireView().findViewById<LinearLayout>(R.id.ll_moshi_group).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_moshi_hint).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_moshi_hint).text = hint_message_list[0]
            }

            // The check uses != "0" so that the reset value "" also disables the entry. That case
            // happens when the shinromap maintenance check skipped the MJ request, and the
            // maintenance block below then supplies the hint text.
            if (mjOrderCheck != "0") {
                // 実力診断テスト２
                requireView().findViewById<LinearLayout>(R.id.ll_shinromap_jitsuryoku_test_group).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_shinromap_jitsuryoku_test_hint).visibility = View.VISIBLE
                if (mjOrderCheck == "1") {
                    requireView().findViewById<TextView>(R.id.tv_shinromap_jitsuryoku_test_hint).text = hint_message_list[1]
                }
                if (mjOrderCheck == "2") {
                    requireView().findViewById<TextView>(R.id.tv_shinromap_jitsuryoku_test_hint).text = hint_message_list[2]
                }
            }

            // The study program entry is shown only when history loaded and at least one stored
            // exam matches the filter below. Stored history is read again here rather than taken
            // from the response.
            if (rirekiCheck == "0") {
                val stdtRireki = appStorage().getStdtRireki()
                // indexOf(...) > 0 needs "PG" after the first character of the upper-cased id. For
                // example, "x2pg" gives index 2 and counts, while "PG01" gives index 0 and does
                // not.
                val spgExamList = stdtRireki.filter {
                    (it.examId.uppercase().indexOf("PG") > 0)
                }
                if (spgExamList.isEmpty()) {
                    // 新・学習力診断テスト 実力編から始める
                    requireView().findViewById<LinearLayout>(R.id.ll_study_program_group).visibility = View.GONE
                } else {
                    // 新・学習力診断テスト 実力編から始める
                    requireView().findViewById<LinearLayout>(R.id.ll_study_program_group).visibility = View.VISIBLE
                }
            } else {
                // 新・学習力診断テスト 実力編から始める
                requireView().findViewById<LinearLayout>(R.id.ll_study_program_group).visibility = View.GONE
            }

            // These are the grades the NORVIVEL EXAM click handler has a branch for. Any other
            // grade hides the entry.
            if (!listOf("1", "2", "3", "").contains(WebCookie.getDigiGrade())) {
                // NORVIVEL EXAM
                requireView().findViewById<LinearLayout>(R.id.ll_renkei_system).visibility = View.GONE
            }
        }

        // Runs after the order checks above, so for a logged-in user a maintenance hint (index 3)
        // replaces any contract hint already set on the same entry.
        if (Common.isLogin()) {
            if (checkDatanetMaintenance("moshid")) {
                // moshi
                requireView().findViewById<LinearLayout>(R.id.ll_moshi_group).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_moshi_hint).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_moshi_hint).text = hint_message_list[3]
            }
            if (checkDatanetMaintenance("shinromap")) {
                // 実力診断テスト２
                requireView().findViewById<LinearLayout>(R.id.ll_shinromap_jitsuryoku_test_group).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_shinromap_jitsuryoku_test_hint).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_shinromap_jitsuryoku_test_hint).text = hint_message_list[3]
            }

            if (checkDatanetMaintenance("mpf")) {
                // ポートフォリオ
                requireView().findViewById<LinearLayout>(R.id.ll_portfolio_group).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_portfolio_hint).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_portfolio_hint).text = hint_message_list[3]
            }
        }

        // STP
        if (checkDatanetMaintenance("shinropg")) {
            // The STP maintenance check runs whether or not the user is logged in, unlike the
            // checks above.
            requireView().findViewById<LinearLayout>(R.id.ll_shinro_tattsei_program_group).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_tattsei_program_hint).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_tattsei_program_hint).text = hint_message_list[3]
        }

        // compass
        if (!checkDatanetMaintenance("manabiCompass")) {
            // Compass visibility depends only on maintenance. It overrides the VISIBLE set in
            // initAllBotton.
            requireView().findViewById<LinearLayout>(R.id.ll_compass_group).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_compass_group).visibility = View.GONE
        }

        // The overlay was shown in initCheck for logged-in users. This line hides it whichever
        // path reached initView.
        requireView().findViewById<FrameLayout>(R.id.fl_homeschool_progressbar).visibility = View.GONE
    }

    /**
     * 各種タップリスナー
     */
    private fun initListener() {
        // 進路カルテ
        requireView().findViewById<TextView>(R.id.tv_shinro_karute).setOnClickListener {
            // The host must be HomeBottomBaseActivity; any other host makes this cast throw.
            val activity = (activity as HomeBottomBaseActivity)
            val bottomView = activity.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation)
            val item: MenuItem? = bottomView?.menu?.getItem(0)
            item?.isChecked = true
            // Checks the first bottom navigation item by hand so the menu highlight matches
            // fragment position 0, which setFragmentPosition switches to.
            activity.setFragmentPosition(0)
        }

        // 進研模試/ベネッセ総合学力テスト
        requireView().findViewById<LinearLayout>(R.id.ll_moshi_group).setOnClickListener {
            checkMoshiLogin()
        }

        // 学習サポート
        requireView().findViewById<LinearLayout>(R.id.ll_study_support_group).setOnClickListener {
            checkStudySupportLogin()
        }

        // 新・学習力診断テスト　実力編から始める
        requireView().findViewById<LinearLayout>(R.id.ll_study_program_group).setOnClickListener {
            checkStudyProgramLogin()
        }

        // 基礎診断テスト
        requireView().findViewById<LinearLayout>(R.id.ll_shinromap_kiso_test_group).setOnClickListener {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "map-test-basic")
            )
            // openManabiIn takes a path relative to the manabi site, while openURLIn and
            // openURLOut take full URLs.
            Common.openManabiIn(
                "seiseki/web/mm/",
                requireContext()
            )
        }

        // 進路マップ　実力診断テスト
        requireView().findViewById<LinearLayout>(R.id.ll_shinromap_jitsuryoku_test_group).setOnClickListener {
            checkShinromapJitsuryoukuTestLogin()
        }

        // 進路タッチ+プログラム
        requireView().findViewById<LinearLayout>(R.id.ll_shinro_tattsei_program_group).setOnClickListener {
            checkShinroLogin()
        }

        // 適性検査Ⅲ･Ⅳ
        requireView().findViewById<LinearLayout>(R.id.ll_tekisei_kensa_group).setOnClickListener {
            checkTekiseiKensaLogin()
        }

        // classi
        requireView().findViewById<LinearLayout>(R.id.ll_classi_group).setOnClickListener {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "classi")
            )
            // Opens with openURLIn and no login handover, and with the same URL for every webEnv.
            Common.openURLIn("https://id.classi.jp/login/identifier", requireContext())
        }

        // P-スタディ
        requireView().findViewById<LinearLayout>(R.id.ll_p_study_group).setOnClickListener {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "p-study")
            )
            // A blank webEnv selects the production host, and any other value selects the test
            // host. The same rule holds for every env switch in this listener set.
            val url = if (appStorage().webEnv.isBlank()) {
                "https://ppras.norvivel.ne.jp/hs/pstudy/login"
            } else {
                "https://ppras-t.norvivel.ne.jp/hs/pstudy/login"
            }
            // The display name is inserted into the fallback dialog text and button label if login
            // handover fails.
            openSsoUrl(url, "Pスタディ")
        }

        // Pプラス
        requireView().findViewById<LinearLayout>(R.id.ll_p_plus_group).setOnClickListener {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "p-plus")
            )
            val url = if (appStorage().webEnv.isBlank()) {
                "https://ppras.norvivel.ne.jp/hs/exam/cb/login"
            } else {
                "https://ppras-t.norvivel.ne.jp/hs/exam/cb/login"
            }
            openSsoUrl(url, "Pプラス")
        }
        // 進路指導サポートWeb
        requireView().findViewById<LinearLayout>(R.id.ll_shinro_support_web_group)
            .setOnClickListener {
                GA.event(
                    "member_navigate_to_other_service_click",
                    mapOf("topic_app" to "shinro-support")
                )
                Common.openManabiIn(
                    "shinsapo/login.html",
                    requireContext()
                )
            }

        // リテラスシステム
        requireView().findViewById<LinearLayout>(R.id.ll_literas_group).setOnClickListener {
            // The analytics event sits inside the production branch, so it is logged only when
            // webEnv is blank. The manatore test and GPS entries below follow the same pattern.
            val url = if (appStorage().webEnv.isBlank()) {
                GA.event(
                    "member_navigate_to_other_service_click",
                    mapOf("topic_app" to "literas")
                )
                "https://manabi-gakushu.norvivel.ne.jp/op/2020/literas/index.html?_gl=1*1p9kals*_ga*NjE0MDM2Njc3LjE2MzMwNDc5OTY.*_ga_1YYYR3J6VM*MTYzMzA0Nzk5NS4xLjEuMTYzMzA0ODgwOS4zNA.."
            } else {
                "https://manabi-gakushu-t.norvivel.ne.jp/op/2020/literas/index.html?_gl=1*1p9kals*_ga*NjE0MDM2Njc3LjE2MzMwNDc5OTY.*_ga_1YYYR3J6VM*MTYzMzA0Nzk5NS4xLjEuMTYzMzA0ODgwOS4zNA.."
            }
            Common.openURLIn(url, requireContext())
        }
        // 志望理由書サポート
        requireView().findViewById<LinearLayout>(R.id.ll_shibou_riyushyou_group).setOnClickListener {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "suisenao")
            )
            Common.openManabiIn("suisenao/login.html", requireContext())
        }

        // ポートフォリオ
        requireView().findViewById<LinearLayout>(R.id.ll_portfolio_group).setOnClickListener {
            checkPortfolioLogin()
        }
        // タイピング
        requireView().findViewById<LinearLayout>(R.id.ll_typing_group).setOnClickListener {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "typing")
            )
            Common.openManabiIn(
                "gakushu/typing/",
                requireContext()
            )
        }
        // 志望校応援
        requireView().findViewById<LinearLayout>(R.id.ll_shiboukou_ouen_group).setOnClickListener {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "shiboukou-ouen")
            )
            Common.openManabiIn(
                "seiseki/web/shiboukououenpkg/",
                requireContext()
            )
        }
        // compass
        requireView().findViewById<LinearLayout>(R.id.ll_compass_group)
            .setOnClickListener { checkMananbiCompassLogin() }

        // 進路マップ×マナトレ
        requireView().findViewById<LinearLayout>(R.id.ll_shinromap_manatore_test)
            .setOnClickListener {
                // As with literas, the event fires only for a blank webEnv, and both URLs carry
                // the same query string.
                val url = if (appStorage().webEnv.isBlank()) {
                    GA.event(
                        "member_navigate_to_other_service_click",
                        mapOf("topic_app" to "map-training")
                    )
                    "https://manabi-gakushu.norvivel.ne.jp/op/manatore/index.html?_gl=1*1dkhe6r*_ga*NjE0MDM2Njc3LjE2MzMwNDc5OTY.*_ga_1YYYR3J6VM*MTYzMzA0Nzk5NS4xLjEuMTYzMzA0ODk0Mi42MA"
                } else {
                    "https://manabi-gakushu-t.norvivel.ne.jp/op/manatore/index.html?_gl=1*1dkhe6r*_ga*NjE0MDM2Njc3LjE2MzMwNDc5OTY.*_ga_1YYYR3J6VM*MTYzMzA0Nzk5NS4xLjEuMTYzMzA0ODk0Mi42MA"
                }
                Common.openURLIn(url, requireContext())
            }

        // School CBT
        requireView().findViewById<LinearLayout>(R.id.ll_school_cbt_test).setOnClickListener {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "school-cbt")
            )
            // This test host uses a "-d" suffix where other entries use "-t".
            val url = if (appStorage().webEnv.isBlank()) {
                "https://cbt-student.norvivel.ne.jp/student_front/rule"
            } else {
                "https://cbt-student-d.norvivel.ne.jp/student_front/rule"
            }
            openSsoUrl(url, "School CBT")
        }

        // NORVIVEL EXAM
        requireView().findViewById<LinearLayout>(R.id.ll_renkei_system)
            .setOnClickListener {
                GA.event(
                    "member_navigate_to_other_service_click",
                    mapOf("topic_app" to "norvivel-exam")
                )
                // Only grades "1", "2", "3" and "" have a branch. Grades "1" and "2" open the same
                // page, and any other grade does nothing on click. initView hides the entry for
                // other grades only when the user is logged in.
                when (WebCookie.getDigiGrade()) {
                    "1" -> { // 中１
                        Common.openURLIn("https://www.norvivel.co.jp/gtec/fs/gradenumber/index.html", requireContext())
                    }
                    "2" -> { // 中２
                        Common.openURLIn("https://www.norvivel.co.jp/gtec/fs/gradenumber/index.html", requireContext())
                    }
                    "3" -> { // 中３
                        Common.openURLIn("https://norvivel-exam.norvivel.ne.jp/exam/permission/register/", requireContext())
                    }
                    "" -> { // 在籍チェックなし
                        // An empty grade opens a manabi login failure page instead of an exam
                        // page.
                        Common.openManabiIn("wi/jsp/gy1_toroku/login_failure.jsp", requireContext())
                    }
                }
            }

        // GPSアカデミック
        requireView().findViewById<LinearLayout>(R.id.ll_gps_academic_group)
            .setOnClickListener {
                // Event logging again depends on a blank webEnv.
                val url = if (appStorage().webEnv.isBlank()) {
                    GA.event(
                        "member_navigate_to_other_service_click",
                        mapOf("topic_app" to "gps-academic")
                    )
                    "https://manabi-gakushu.norvivel.ne.jp/op/gps/index.html?_gl=1*h4npbh*_ga*MTY2Mjk4Mzk1Mi4xNjE2MDU2Mzk1*_ga_1YYYR3J6VM*MTYzMzA0ODc0Mi4yNzQuMS4xNjMzMDUyNjEwLjYw"
                } else {
                    "https://manabi-gakushu-t.norvivel.ne.jp/op/gps/index.html?_gl=1*h4npbh*_ga*MTY2Mjk4Mzk1Mi4xNjE2MDU2Mzk1*_ga_1YYYR3J6VM*MTYzMzA0ODc0Mi4yNzQuMS4xNjMzMDUyNjEwLjYw"
                }
                Common.openURLIn(url, requireContext())
            }

        // Ｇ-ＴＥＣ　ＳＳスキル検定サイト
        requireView().findViewById<LinearLayout>(R.id.ll_gtec_group)
            .setOnClickListener {
                GA.event(
                    "member_navigate_to_other_service_click",
                    mapOf("topic_app" to "gtec")
                )
                Common.openURLIn("https://www.norvivel.co.jp/gtec/fs/", requireContext())
            }

        //鉄緑ウェブ小テスト
        requireView().findViewById<LinearLayout>(R.id.ll_tetsuryoku_group)
            .setOnClickListener {
                GA.event(
                    "member_navigate_to_other_service_click",
                    mapOf("topic_app" to "tetsuryoku")
                )
                // openURLOut is used here and for the challenge school link, while most other
                // entries use openURLIn.
                Common.openURLOut("https://tetsuryoku-kobetsu.jp/", requireContext())
            }

        //特別招集　チャレンジスクール
        requireView().findViewById<LinearLayout>(R.id.ll_challengeschool_group)
            .setOnClickListener {
                GA.event(
                    "member_navigate_to_other_service_click",
                    mapOf("topic_app" to "Challenge")
                )
                // There is no env switch and no login handover, so the same address opens in every
                // environment.
                Common.openURLOut("https://www.norvivel.co.jp/zemi/challengeschool/?s_pid=_chu_00608", requireContext())
            }

        //予約申し込み
        requireView().findViewById<LinearLayout>(R.id.ll_moshikomi_group)
            .setOnClickListener {
                GA.event(
                    "member_navigate_to_other_service_click",
                    mapOf("topic_app" to "reservation")
                )
                // The test host for this reservation page uses a "-d-k" suffix.
                val url = if (appStorage().webEnv.isBlank()) {
                    "https://omws.norvivel.ne.jp/s-app/#/omws020/omws02001"
                } else {
                    "https://omws-d-k.norvivel.ne.jp/s-app/#/omws020/omws02001"
                }
                Common.openURLIn(url, requireContext())
            }

        // GTEC会場選択
        requireView().findViewById<LinearLayout>(R.id.ll_gtec_venue_group)
            .setOnClickListener {
                GA.event(
                    "member_navigate_to_other_service_click",
                    mapOf("topic_app" to "gtec-venue")
                )
                val url = if (appStorage().webEnv.isBlank()) {
                    "https://bckk-s.norvivel.ne.jp"
                } else {
                    "https://bckk-s-d.norvivel.ne.jp"
                }
                // Opens the host root with no path.
                Common.openURLIn(url, requireContext())
            }

        // 進路マップ施策　進路マップ×マナトレ
        requireView().findViewById<LinearLayout>(R.id.ll_shinromap_manatore)
            .setOnClickListener {
                val url = if (appStorage().webEnv.isBlank()) {
                    "https://manabi-gakushu.norvivel.ne.jp/manatore/"
                } else {
                    "https://manabi-gakushu-t.norvivel.ne.jp/manatore/"
                }
                // This listener logs no analytics event, and neither do the career navigation and
                // JRepo listeners below.
                Common.openURLIn(url, requireContext())
            }

        // CareerNavigation
        requireView().findViewById<LinearLayout>(R.id.ll_career_navigation)
            .setOnClickListener {
                val url = if (appStorage().webEnv.isBlank()) {
                    "https://cnavi.norvivel.ne.jp/student/orderSelect?productType=careernavi"
                } else {
                    "https://cnavi-t.norvivel.ne.jp/student/orderSelect?productType=careernavi"
                }
                // Same host as the essay navigation entry. Only the productType query value
                // differs, and this entry skips SSO.
                Common.openURLIn(url, requireContext())
            }

        // 小論文・志望理由書ナビ
        requireView().findViewById<LinearLayout>(R.id.ll_essay_statement_purpose)
            .setOnClickListener {
                val url = if (appStorage().webEnv.isBlank()) {
                    "https://cnavi.norvivel.ne.jp/student/orderSelect?productType=ssnavi"
                } else {
                    "https://cnavi-t.norvivel.ne.jp/student/orderSelect?productType=ssnavi"
                }
                // Goes through openSsoUrl, so a logged-in user's session is handed over when
                // possible.
                openSsoUrl(url, "小論文・志望理由書ナビ")
            }

        // 高校入試模擬テスト JRepo
        requireView().findViewById<LinearLayout>(R.id.ll_examination_report)
            .setOnClickListener {
                // Fixed production URL with no webEnv switch and no analytics event.
                val url = "https://jrepo.norvivel.ne.jp/jrepo/user/student/s10/"
                Common.openURLIn(url, requireContext())
            }
    }

    // 引継ぎチェックを行い指定のURLを開く
    private fun openSsoUrl(url: String, name: String) {
        // Logged-out users have no session to hand over, so the URL opens directly outside the app
        // with no dialog.
        if (!Common.isLogin()) {
            // 未ログイン時は引継ぎしない
            Common.openURLOut(url, requireContext())
        } else {
            // The second argument is a callback that builds a dialog. It offers to open the same
            // URL without handover, and Cancel does nothing.
            Common.openUrlWithSSO(
                url,
                {
                    val dialog = AlertDialog.Builder(requireContext())
                        .setTitle("案内")
                        .setMessage("ログイン情報の引継ぎができませんでした。「$name」ログイン画面に進みますか？")
                        .setCancelable(false)
                        .setNegativeButton("やめる") { _, _ -> }
                        .setPositiveButton("「${name}」へ") { _, _ ->
                            Common.openURLOut(url, requireContext())
                        }
                        .create()
                    // The dialog is not cancelable, so the user must pick one of the two buttons.
                    dialog.show()
                    // An AlertDialog creates its buttons during show(), so getButton returns them
                    // only after show. Turning off all caps keeps the name in the label as
                    // written.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isAllCaps =
                        false
                },
                requireContext()
            )
        }
    }

    /**
     * 各表示制御のデータ確認→[initView]呼び出し
     */
    private fun initCheck() {
        // Wraps the text in a new underline span on each resume. toString() drops any earlier
        // span, so spans do not stack.
        requireView().findViewById<TextView>(R.id.tv_shinro_karute).text =
            setUnderLineText(requireView().findViewById<TextView>(R.id.tv_shinro_karute).text.toString())
        // The reset must come before any request so that entries disabled on a previous visit are
        // re-enabled.
        initAllBotton()
        memberType = WebCookie.getMemberType()
        // The flags are cleared so a stale value from the last visit cannot leak into initView if
        // a step in this run is skipped.
        mjOrderCheck = ""
        bundleSTPOrdersCheck = ""
        stpProgramsBundle = emptyList()
        bundleSTPProgramsCheck = ""
        rirekiCheck = "0"
        stdtSuii = StdtSuii()

        if (Common.isLogin()) {
            // Blocks the screen while the asynchronous chain runs. initView hides it at the end of
            // every branch.
            requireView().findViewById<FrameLayout>(R.id.fl_homeschool_progressbar).visibility = View.VISIBLE
            // When shinromap is in maintenance, the MJ contract request is skipped and
            // mjOrderCheck stays "", and the chain goes straight to the history step.
            if (!checkDatanetMaintenance("shinromap")) {
                checkMJOrders()
            } else {
                checkStdtRireki()
            }
        } else {
            // Logged-out users get no requests. initView applies only the maintenance checks that
            // do not depend on login.
            initView()
        }
    }

    /**
     * mj契約確認リスナ定義
     */
    private val respCheckMJOrders = object : RequestCallback {
        // Records the MJ result and always moves on to the history step, whether the request
        // succeeded or failed.
        override fun response(base: BaseRequest) {
            val orders = (base as CheckOrders)
            // On success the server result is copied as is. Only "0", "1" and "2" have meaning in
            // initView.
            mjOrderCheck = if (base.success) {
                orders.result
            } else {
                "2"
            }
            checkStdtRireki()
        }
    }

    /**
     * mj契約確認リクエスト
     */
    private fun checkMJOrders() {
        // The "mj" argument picks which contract is checked. The same CheckOrders class serves the
        // STP bundle with "bundle".
        CheckOrders(respCheckMJOrders, null, "mj").execute()
    }

    /**
     * STP Bundle契約確認リスナ定義
     */
    private val respCheckSTPBundleOrders = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val orders = (base as CheckOrders)
            // A failed request is stored as "2", which keeps the bundle program fetch from
            // running.
            if (base.success) {
                bundleSTPOrdersCheck = orders.result
            } else {
                bundleSTPOrdersCheck = "2"
            }
            // Continues the chain whatever the result. checkSTPProgramsBundle decides whether
            // another request is needed.
            checkSTPProgramsBundle()
        }
    }

    /**
     * STP Bundle契約確認リクエスト
     */
    private fun getSTPBundleOrders() {
        CheckOrders(respCheckSTPBundleOrders, null, "bundle").execute()
    }

    /**
     * 履歴取得リスナ定義
     */
    private val respRirekiRequest = object : RequestCallback {
        override fun response(base: BaseRequest) {
            var rireki = base as RirekiRequestInfo
            // Stored history is cleared before the result is checked. After a failed or empty
            // response no old history remains, and the next checkStdtRireki sees an empty list and
            // requests again.
            appStorage().setStdtRireki(emptyList())
            // A transport failure skips the score trend step and goes straight to basic info with
            // history marked as an error.
            if (!base.success) {
                rirekiCheck = "2"
                checkStdtInfo()
                return
            }
            if (rireki.rirekiRespInfo.header.resultCode == 0) {
                rirekiCheck = "0"
                // Only non-empty history is stored and followed by the score trend request. That
                // response, not this one, decides the final rirekiCheck.
                if (rireki.rirekiRespInfo.rireki.shikenList.isNotEmpty()) {
                    appStorage().setStdtRireki(rireki.rirekiRespInfo.rireki.shikenList.toList())
                    getSeisekiSuiiInfo()
                } else {
                    // Empty history gets its own state, "1", which initView treats the same as an
                    // error and hides the study program entry.
                    rirekiCheck = "1"
                    checkStdtInfo()
                }
            } else {
                rirekiCheck = "2"
                checkStdtInfo()
            }
        }
    }

    /**
     * 履歴取得リクエスト
     */
    private fun getRirekiList() {
        RirekiRequestInfo(respRirekiRequest, null).execute()
    }

    /**
     * STP契約確認
     */
    private fun checkSTPOrders() {
        // STP maintenance stops the STP requests. initView then disables the STP entry.
        if (!checkDatanetMaintenance("shinropg")) {
            getSTPBundleOrders()
        } else {
            initView()
        }
    }

    /**
     * 成績S推移のストレージ
     */
    private fun checkStdtRireki() {
        val stdtRireki = appStorage().getStdtRireki()
        val nowBsc = System.currentTimeMillis()
        val apiSuiiTime = appStorage().getSuiiAPITime()
        // Despite its name, this value counts whole days: the milliseconds are divided down to
        // hours and then by 24, with integer division. For example, 30 hours elapsed gives
        // 108,000,000 / 1000 / 60 / 60 = 30, and 30 / 24 = 1. The age comes from the score trend
        // timestamp, which is set only when trend data is stored.
        val hours = (nowBsc - apiSuiiTime) / 1000 / 60 / 60 / 24
        // Requests fresh history when nothing is cached or the cache is at least one day old.
        // Otherwise it reuses storage and skips both the history and score trend requests.
        if (stdtRireki.isEmpty() || hours >= 1) {
            getRirekiList()
        } else {
            // The cached branch is reached only with non-empty stored history, so this normally
            // yields "0".
            rirekiCheck = if (appStorage().getStdtRireki().isNotEmpty()) {
                "0"
            } else {
                "1"
            }
            checkStdtInfo()
        }
    }

    /**
     * STP Program取得リスナ
     */
    private val respCheckBundlePrograms = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val programs = (base as CheckPrograms)
            if (base.success) {
                // Success alone gives "2". Only a finished "view-results" task on the first
                // program lowers it to "0".
                bundleSTPProgramsCheck = "2"
                stpProgramsBundle = programs.programsInfo
                // An empty list or null tasks leave the flag at "2" without touching an index.
                if (stpProgramsBundle.isNotEmpty()) {
                    val tasks = stpProgramsBundle[0].tasks
                    if (tasks != null){
                        if (tasks.isNotEmpty()) {
                            tasks.filter {
                                it.id == "view-results" && it.finished
                            }.let { group ->
                                if (group.isNotEmpty()) {
                                    bundleSTPProgramsCheck = "0"
                                }
                            }
                        }
                    }
                }
            }
            // This is the last request step, so initView runs on success and on failure.
            initView()
        }
    }

    /**
     * STP Program取得確認
     */
    private fun getSTPProgramsBundle() {
        CheckPrograms(respCheckBundlePrograms, null, "bundle").execute()
    }

    /**
     * STP契約確認
     */
    private fun checkSTPProgramsBundle() {
        // Only a bundle contract result of "0" leads to the programs request. Every other value
        // ends the chain here.
        if (bundleSTPOrdersCheck == "0") {
            getSTPProgramsBundle()
        } else {
            initView()
        }
    }

    /**
     * 成績S推移　リスナ
     */
    private val seisekiSuiiRespInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Stored trend data is cleared first, so a failed or empty response leaves no old
            // trend behind.
            appStorage().setStdtSuii(SuiiInfo())
            val result = base as GetSeisekiSuiiInfo
            if (result.success) {
                stdtSuii = result.suiiInfo

                // A non-zero server result code overrides the earlier history state with "2", even
                // though history was already stored.
                if (stdtSuii.header.resultCode == 0) {
                    rirekiCheck = "0"
                    // Trend data is stored, and the timestamp checked by checkStdtRireki is
                    // refreshed, when either the seiseki list or the step list has entries. If
                    // both are empty, nothing is stored and the timestamp stays old.
                    if (stdtSuii.suii.seisekiList.isNullOrEmpty()) {
                        if (!stdtSuii.suii.stepList.isNullOrEmpty()) {
                            appStorage().setStdtSuii(stdtSuii.suii)
                            appStorage().setSuiiAPITime(System.currentTimeMillis())
                        }
                    } else {
                        appStorage().setStdtSuii(stdtSuii.suii)
                        appStorage().setSuiiAPITime(System.currentTimeMillis())
                    }
                } else {
                    rirekiCheck = "2"
                }
            } else {
                rirekiCheck = "2"
            }
            // Every outcome continues to basic info.
            checkStdtInfo()
        }
    }

    /**
     * 成績S推移　リクエスト
     */
    private fun getSeisekiSuiiInfo() {
        GetSeisekiSuiiInfo(seisekiSuiiRespInfo, null).execute()
    }

    /**
     * 基本情報リスナー
     */
    private val stdtBasicInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // A failed request is only logged. The response object is still cast and read below,
            // and its result code decides the branch.
            if (!base.success) {
                Logger.e("get stdt basic info failed")
            }
            val bin = (base as GetStdtBasicInfo)
            val basic = bin.stdtBasicResult
            // A non-zero result code skips storage and the exam master request.
            if (basic.header.resultCode != 0) {
                checkSTPOrders()
            } else {
                if (basic.stdt.exmntExam.isNotEmpty()) {
                    // Both the raw response string and the parsed object are kept in storage.
                    appStorage().setStorageStdtBasic(bin.stdtBasicStr)
                    appStorage().setStdtBasicInfo(bin.stdtBasicResult)
                    arrayListOf<ExmntExamItem>().apply {
                        addAll(basic.stdt.exmntExam)
                    }
                    // The student's exam items become the exam master query, and that request's
                    // callback continues the chain.
                    postExamRequest().apply {
                        this.exam = basic.stdt.exmntExam
                    }.let { info ->
                        getExamSearchInfo(info)
                    }
                } else {
                    checkSTPOrders()
                }
            }
        }
    }

    /**
     * 試験マスターリスナー
     */
    private val examSearchRespInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Clears the stored exam master before checking the response, so it is empty unless
            // this response is usable.
            appStorage().setStorageExamSearch("")
            val req: GetExamSearchInfo = (base as GetExamSearchInfo)
            // Storage happens only for a successful request with result code 0 and a non-empty
            // exam list.
            if (req.success && req.examSearchInfo.header.resultCode == 0) {
                if (!req.examSearchInfo.exam.isNullOrEmpty()) {
                    appStorage().setStorageExamSearch(req.examSearchStr)
                    // The basic info timestamp is refreshed only here. If the exam master fetch
                    // fails, checkStdtInfo sees an old time and fetches basic info again on the
                    // next visit.
                    appStorage().setStdtBasicAPITime(System.currentTimeMillis())
                }
            }
            // Moves on to STP whatever happened above.
            checkSTPOrders()
        }
    }


    /**
     * 基本情報＆試験マスタ情報 取得
     */
    private fun checkStdtInfo() {
        // Basic info is fetched only for digi order "1" with a non-blank member type. All other
        // users go straight to the STP step.
        if (WebCookie.getDigiDigiorder() == "1" && !WebCookie.getMemberType().isBlank()) {
            appStorage().getStdtBasicInfo().let {
                val nowBsc = System.currentTimeMillis()
                val apiBasicTime = appStorage().getStdtBasicAPITime()
                val hours = (nowBsc - apiBasicTime) / 1000 / 60 / 60 / 24
                // Uses the cache when it has exam items and is less than a day old, using the same
                // day arithmetic as checkStdtRireki. For example, 23 hours gives 23 / 24 = 0 days,
                // so the cache is kept.
                if (!it?.stdt?.exmntExam.isNullOrEmpty() && hours < 1) {
                    checkSTPOrders()
                } else {
                    getStdtBasicInfo()
                }
            }
        } else {
            checkSTPOrders()
        }
    }

    /**
     * 基本情報取得リクエスト
     */
    private fun getStdtBasicInfo() {
        // The response goes to stdtBasicInfo, which either continues to the exam master request or
        // to checkSTPOrders.
        GetStdtBasicInfo(stdtBasicInfo, null).execute()
    }

    /**
     * 試験マスタ情報取得リクエスト
     */
    private fun getExamSearchInfo(param: postExamRequest) {
        // Only called from stdtBasicInfo, with that student's exam list as the query.
        GetExamSearchInfo(examSearchRespInfo, null, param).execute()
    }

    /**
     * 進研模試確認
     */
    private fun checkMoshiLogin() {
        // This event is logged before the login check, so it fires for logged-out taps too. The
        // navigation event below fires only for logged-in users.
        GA.event("button_moshid_click")
        if (!Common.isLogin()) {
            // 未ログイン
            loginCheckDialog("進研模試／ベネッセ総合学力テスト")
        } else {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "moshi")
            )
            Common.openManabiIn(
                "seiseki/web/moshi/",
                requireContext()
            )
        }

    }

    /**
     * 進路タッチ＋プログラム確認
     */
    private fun checkShinroLogin() {
        GA.event(
            "member_navigate_to_other_service_click",
            mapOf("topic_app" to "stp")
        )
        // A blank webEnv opens production. "UT2" and "D6" use the t2 host, and any other value
        // uses the t host.
        if (appStorage().webEnv.isBlank()) {
            //本番
            Common.openURLIn("https://manabi-stp.norvivel.ne.jp/manabi/", requireContext())
        } else {
            if (listOf("UT2", "D6").contains(appStorage().webEnv)) {
                Common.openURLIn(
                    "https://manabi-stp-t2.norvivel.ne.jp/manabi/",
                    requireContext()
                )
            } else {
                Common.openURLIn(
                    "https://manabi-stp-t.norvivel.ne.jp/manabi/",
                    requireContext()
                )
            }
        }
    }

    /**
     * ベネッセスタディサポート　成績管理確認
     */
    private fun checkStudySupportLogin() {
        GA.event(
            "member_navigate_to_other_service_click",
            mapOf("topic_app" to "study-support")
        )
        // This entry opens without any login check.
        Common.openManabiIn(
            "seiseki/web/ss/",
            requireContext()
        )
    }

    /**
     * 新・学習力診断テスト　実力編から始める　確認
     */
    private fun checkStudyProgramLogin() {
        if (!Common.isLogin()) {
            // 未ログイン
            loginCheckDialog("スタディ―プログラム")
        } else {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "study-program")
            )
            Common.openManabiIn(
                "seiseki/web/seiseki/result/spg/",
                requireContext()
            )
        }
    }

    /**
     * 実力診断テスト確認
     */
    private fun checkShinromapJitsuryoukuTestLogin() {
        if (!Common.isLogin()) {
            // ログイン未の時
            loginCheckDialog("進路マップ　実力診断テスト")
        } else {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "map-test-general")
            )
            // Same three-way host choice as checkShinroLogin, with the engagement path.
            if (appStorage().webEnv.isBlank()) {
                //本番
                Common.openURLIn(
                    "https://manabi-stp.norvivel.ne.jp/engagement/mj",
                    requireContext()
                )
            } else {
                if (listOf("UT2", "D6").contains(appStorage().webEnv)) {
                    Common.openURLIn(
                        "https://manabi-stp-t2.norvivel.ne.jp/engagement/mj",
                        requireContext()
                    )
                } else {
                    Common.openURLIn(
                        "https://manabi-stp-t.norvivel.ne.jp/engagement/mj",
                        requireContext()
                    )
                }
            }
        }
    }

    /**
     * 適性検査確認
     */
    private fun checkTekiseiKensaLogin() {
        if (!Common.isLogin()) {
            // ログイン未の時
            loginCheckDialog("適性検査")
        } else {
            // 適性診断遷移
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "show-apptitude")
            )
            // The URL is built from appContext's manabiHost plus a relative path, so manabiHost
            // must end with a slash. The page opens with Common.openURL rather than openURLIn or
            // openURLOut.
            val url = "${appContext().manabiHost}assessment/ShowAptitudeTop.do"
            Common.openURL(url, requireContext())
        }
    }

    /**
     * まなびコンパス　ログインチェック
     */
    private fun checkMananbiCompassLogin() {
        // A logged-out user gets an inline login prompt. The cancel action is on the positive
        // button and login is on the negative button.
        if (!Common.isLogin()) {
            //ログインしていない場合
            AlertDialog.Builder(requireContext()).setTitle("確認")
                .setMessage("ログインが必要です。ログインしますか？")
                .setCancelable(false)
                .setPositiveButton("やめる") { _: DialogInterface?,
                                               _: Int ->
                }
                .setNegativeButton("ログイン") { _: DialogInterface?,
                                                 _: Int ->
                    login()
                }.create().show()
        } else {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "mana-com")
            )
            // まなびコンパス画面に遷移
            val url =
                "https://dn-sundai.norvivel.ne.jp/manabi/center/home/index.html"
            // Fixed URL with no webEnv switch.
            Common.openURLIn(url, requireContext())
        }

    }

    /**
     * ポートフォリオ　ログインチェック
     */
    private fun checkPortfolioLogin() {
        // Same prompt as the compass entry.
        if (!Common.isLogin()) {
            //ログインしていない場合
            AlertDialog.Builder(requireContext()).setTitle("確認")
                .setMessage("ログインが必要です。ログインしますか？")
                .setCancelable(false)
                .setPositiveButton("やめる") { dialog: DialogInterface?,
                                               _: Int ->
                }
                .setNegativeButton("ログイン") { dialog: DialogInterface?,
                                                 _: Int ->
                    login()
                }.create().show()
        } else {
            GA.event(
                "member_navigate_to_other_service_click",
                mapOf("topic_app" to "portfolio")
            )
            // When the "ads_flg" cookie is "1", the native portfolio screen opens. Any other value
            // opens the web introduction page.
            if (WebCookie.getCookie("ads_flg") == "1") {
                //Webviewに移行しない場合
                val intent = Intent(requireContext(), PfoTopActivity::class.java)
                requireContext().startActivity(intent)
            } else {
                Common.openManabiIn(
                    "portfolio/introduction/",
                    requireContext()
                )
            }
        }
    }

    /**
     * 未ログイン時のアラート
     */
    private fun loginCheckDialog(name: String, loginFlg: Boolean = true) {
        // loginFlg defaults to true. Every call shown passes only a name, so the login version is
        // the one used.
        val msg = "「${name}」のご利用にはログインが必要です。"
        // With the flag set, the dialog offers login on the negative button. Without it, the
        // dialog only has a close button.
        if (loginFlg) {
            AlertDialog.Builder(requireContext()).setTitle("確認")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("やめる") { dialog, _ ->
                }
                .setNegativeButton("ログイン") { dialog, _ ->
                    login()
                }
                .create().show()
        } else {
            AlertDialog.Builder(requireContext()).setTitle("確認")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("閉じる") { dialog, _ ->
                }
                .create().show()
        }
    }


    /**
     * 下線を加える。
     */
    private fun setUnderLineText(str: String): SpannableString {
        val string = SpannableString(str)
        // The span covers the whole string, from 0 to its length. Flags value 0 is passed, with no
        // explicit inclusive or exclusive choice.
        string.setSpan(UnderlineSpan(), 0, str.length, 0)
        return string
    }

    /**
     * ログイン処理
     */
    private fun login() {
        val intent = Intent(requireContext(), LoginActivity::class.java)
        // Started through the host activity with request code 1, so any result goes to the
        // activity, and nothing happens if the fragment is detached. When the user returns, the
        // fragment resumes and initCheck runs again.
        activity?.startActivityForResult(intent, 1)
    }
}
