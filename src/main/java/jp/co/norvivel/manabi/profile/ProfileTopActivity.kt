/*
 * Shows the signed-in student's profile (name, ID and mail address) and their open campus
 * reservation list, fetching both from the server each time the screen resumes. Loading runs as a
 * chain. onResume shows the progress overlay and starts the profile request. Its callback keeps
 * the first student record and then starts the history request. The history callback builds the
 * list and calls initView, which fills the views and hides the overlay. A 302 response from either
 * request goes to handleWebCookieExpires instead, and the checkbox, the adapter's refresh listener
 * and the return from the mail-change browser each re-run part of this chain.
 */
package jp.co.norvivel.manabi.profile

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.logger.Logger

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.OpenCaumpusHistoryInfo
import jp.co.norvivel.manabi.calendar.model.EventOcEntryHistListItem
import jp.co.norvivel.manabi.calendar.model.EventReserveHistMngQueryParams
import jp.co.norvivel.manabi.home.BrowserActivity
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.home.LoginActivity
import jp.co.norvivel.manabi.home.RefreshLoginActivity
import jp.co.norvivel.manabi.home.SASSI
import jp.co.norvivel.manabi.home.logout
import jp.co.norvivel.manabi.profile.model.ScAsStdntMail
import jp.co.norvivel.manabi.profile.model.StudentInfosItem

class ProfileTopActivity : ManabiBaseActivity() {
    /**
     * Starts as an empty item so initView can read its fields even without a usable profile
     * response; it is replaced only when the response has resultCode "0" and at least one student.
     */
    var studentInfos: StudentInfosItem = StudentInfosItem()    //SC生徒表

    /**
     * Handed to the adapter in initView; it is reassigned on each successful history response and
     * keeps its previous value when the request fails or the result code is not "0".
     */
    private var openCampusHistoryList: List<EventOcEntryHistListItem> = listOf() // 予約履歴一覧
    /**
     * Copied from the history response header and passed to the adapter along with the list.
     */
    private var openCampusHistoryLastModified: String = "" // 予約履歴更新日時 20200228103106

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_top)
    }

    /**
     * Runs on every return to the foreground, so profile and history are fetched again each time,
     * not only after onCreate.
     */
    override fun onResume() {
        super.onResume()

        findViewById<FrameLayout>(R.id.profile_progress_bar).visibility =
            View.VISIBLE//ローディングを表示
        //プロファイルAPIを呼び出し
        loadProfScAsStdntMail()
    }

    //別画面から戻る時に呼びださせる
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1005 is the request code used when the mail-change browser is opened from initView. The
        // profile is reset first so that, if the reload yields no student, placeholders are shown
        // instead of the old values.
        when (requestCode) {
            1005 -> {
                findViewById<FrameLayout>(R.id.profile_progress_bar).visibility =
                    View.VISIBLE//ローディングを表示

                //プロファイルAPIを再度呼び出し
                studentInfos = StudentInfosItem()
                loadProfScAsStdntMail()
            }
        }
    }


    /**
     * ① プロフィールAPIを呼び出し
     * */
    private fun loadProfScAsStdntMail() {
        // The response is delivered to respProfileScAsStdntMail, which continues the chain.
        val countDown = ProfileScAsStdntMail(respProfileScAsStdntMail, this)
        countDown.execute()
    }

    private val respProfileScAsStdntMail = object : RequestCallback {
        // The 302 check comes before the success check, so a redirect is handled as an expired web
        // cookie and nothing is drawn for that response. On success the history request always
        // starts, even without a usable student, so initView still runs. On failure, the error
        // dialog closes the screen.
        override fun response(base: BaseRequest) {
            val resp = base as ProfileScAsStdntMail

            if (resp.responseCode == 302) {
                //(web側）cookieの有効期限が切れが疑われる場合
                handleWebCookieExpires()
                return
            }

            if (resp.success) {
                val isData: ScAsStdntMail = resp.scAsStdntMail

                // Only the first student record is used; any other result keeps the current
                // studentInfos.
                if (isData.header.resultCode == "0" && isData.studentInfos.isNotEmpty()) {
                    studentInfos = isData.studentInfos[0]
                }


                //② 申し込み済みの大学一覧の表示
                loadOpenCaumpusHistoryInfo()

            } else {
                Logger.e("get profile ScAsStdntMail info failed")
                showSystemErrorDialog()
            }
        }
    }

    /**
     * ② 申し込み済みの大学一覧の表示
     * */
    private fun loadOpenCaumpusHistoryInfo() {

        // 予約済大学リストを取得
        val params = EventReserveHistMngQueryParams()
        // A new parameter object is built on every call, so the checkbox has no effect on the
        // request; the required-only filtering happens in the callback.
        params.sassiId = SASSI
        params.transFrom = "1"
        params.selectFrom = "1"
        params.sortItem = "entryNo"
        params.sortKbn = "2"
        val countDown = OpenCaumpusHistoryInfo(openCaumpusHistoryRespInfo, null, params)
        countDown.execute()
    }

    private val openCaumpusHistoryRespInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val resp = base as OpenCaumpusHistoryInfo

            if (resp.responseCode == 302) {
                //(web側）cookieの有効期限が切れが疑われる場合
                handleWebCookieExpires()
                return
            }

            // On failure or a non-"0" result, the list and lastModified keep their previous
            // values, but initView still runs below.
            if (resp.success && resp.eventReserveHistMngResponse.header.resultCode == "0") {
                openCampusHistoryLastModified = resp.eventReserveHistMngResponse.header.lastModified
                openCampusHistoryList = resp.eventReserveHistMngResponse.eventOcEntryHistList.toList()

                // This first filter runs before the expiry check, so only items with joinFlg "1"
                // are examined for expiry when the box is checked.
                if (findViewById<CheckBox>(R.id.ck_opencampus_required_flag).isChecked) {
                    openCampusHistoryList = openCampusHistoryList.filter {
                        it.joinFlg == "1"
                    }
                }

                // Hidden here; initView shows it again if the list ends up empty.
                findViewById<LinearLayout>(R.id.ll_profile_opencampus_history_nodata_group).visibility =
                    View.GONE//データが無い画像非表示にする


                if (openCampusHistoryList.isNotEmpty()) {

                    // 予約済大学リストに値がある場合、本日時点で開催期間が過ぎているか否かを判定し、過ぎていれば参加フラグを"-1"にする
                    for (it in openCampusHistoryList) {
                        // Only items where none of everyDateFlg, everyTimeFlg or tbdDateFlg is "1"
                        // have a fixed end date to check.
                        val isOcJpdaCloseList =
                            it.everyDateFlg != "1" && it.everyTimeFlg != "1" && it.tbdDateFlg != "1"
                        // Today's date formatted as yyyyMMdd in the device's default time zone,
                        // recomputed for each item.
                        val date = Date()
                        val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
                        val jstTime = simpleDateFormat.format(date)


                        // Both strings are eight-digit yyyyMMdd, so string compareTo matches
                        // calendar order. An end date one day before today compares negative and
                        // the item becomes "-1", while an end date equal to today does not. A
                        // blank end date is skipped.
                        if (isOcJpdaCloseList) {
                            // OC期間組み立て
                            // * 全期間設定バーションでない場合(全期間設定フラグ≠"1"かつ期間未定フラグ≠"1")
                            if (it.openEndDate.isNotBlank() && it.openEndDate.compareTo(
                                    jstTime
                                ) < 0
                            ) {
                                // Changes the item object itself, and that object is what the
                                // adapter later receives.
                                it.joinFlg = "-1"
                            }
                        }
                    }
                    // ここfilterがない場合、「必要のみを表示」は検索されません
                    if (findViewById<CheckBox>(R.id.ck_opencampus_required_flag).isChecked) {
                        // Drops items just marked "-1", so a checked box leaves only items that
                        // are still "1" and not past their end date.
                        openCampusHistoryList = openCampusHistoryList.filter {
                            it.joinFlg == "1"
                        }
                    }
                }
            }
            // Runs for every non-302 outcome, failures included, so the profile is drawn and the
            // overlay hidden either way.
            initView()
        }
    }


    /**
     * ③ データを表示する
     * */
    fun initView() {

        // initView can run many times on the same views, so the color is set back to black
        // whenever a name is present after a red placeholder.
        if (studentInfos.nameKana.isNotBlank()) {
            findViewById<TextView>(R.id.tv_name).text = studentInfos.nameKana
            findViewById<TextView>(R.id.tv_name).setTextColor(Color.BLACK)
        }else{
            findViewById<TextView>(R.id.tv_name).text = "未設定"
            findViewById<TextView>(R.id.tv_name).setTextColor(Color.RED)
        }

        if (studentInfos.dgtlId.isNotBlank()) {
            findViewById<TextView>(R.id.tv_sassiId).text = studentInfos.dgtlId
            findViewById<TextView>(R.id.tv_sassiId).setTextColor(Color.BLACK)
        }else{
            // A blank ID clears the text but leaves the color as it was.
            findViewById<TextView>(R.id.tv_sassiId).text = ""
        }

        // The edit label's text also serves as state: the click handler below compares it with
        // "変更する" to choose between the mail-change page and the introduction page.
        if (studentInfos.mailAddress.isNotBlank()) {
            findViewById<TextView>(R.id.tv_mail).text = studentInfos.mailAddress
            findViewById<TextView>(R.id.tv_mail_edit).text = "変更する"
            findViewById<TextView>(R.id.tv_mail).setTextColor(Color.BLACK)
        }else{
            findViewById<TextView>(R.id.tv_mail).text = "未設定"
            findViewById<TextView>(R.id.tv_mail).setTextColor(Color.RED)
            findViewById<TextView>(R.id.tv_mail_edit).text = "登録する"
        }
        // A new layout manager and adapter are created on every call; the old list is replaced,
        // not updated.
        var recyclerView =
            this.findViewById<RecyclerView>(R.id.rv_opencaumpus_requiredlist_list)
        // レイアウトマネージャーを設定
        val layoutManager = LinearLayoutManager(this)
        // リサイクラービューにレイアウトマネージャーを設定
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        // 予約履歴一覧を設定
        recyclerView.setHasFixedSize(false)
        recyclerView.isNestedScrollingEnabled = false
        // Receives refreshListener so the adapter can ask for the history to be reloaded.
        recyclerView.adapter = ProfileCampusRequireListAdapter(
            openCampusHistoryList,
            this,
            openCampusHistoryLastModified,
            refreshListener
        )

        //戻る
        this.findViewById<ImageView>(R.id.iv_profile_nav_back)
            .setOnClickListener {
                onBackPressedDispatcher.onBackPressed()
            }

        //変更するをクリック
        findViewById<TextView>(R.id.tv_mail_edit).setOnClickListener {
            // Listeners are set again on each initView call; each setOnClickListener replaces the
            // earlier one, so they do not pile up.
            if (findViewById<TextView>(R.id.tv_mail_edit).text == "変更する") {
                val url =
                    appContext().manabiHost + "wi/gy1/pmlchg/PortfolioInputMailAddressAction.do"
                val intent =
                    Intent(this, BrowserActivity::class.java)
                intent.putExtra("url", url)
                // Started for result with 1005 so that onActivityResult reloads the profile after
                // the mail change.
                startActivityForResult(intent, 1005)
            } else {
                Common.openManabiIn("portfolio/introduction/", this)
            }
        }

        //マイページ上のパスワード変更をクリック
        findViewById<TextView>(R.id.tv_password_edit).setOnClickListener {
            Common.openManabiIn("wi/gmy1/mdppwchg/Input.do", this)
        }

        this.findViewById<ImageView>(R.id.iv_help_dialog)
            .setOnClickListener {
                ProfileHelpDialog(
                    this,
                    R.style.AppTheme_Dialog
                ).show()

            }

        // With an empty list, the filter row stays visible only while checked, so the user can
        // uncheck it and get the full list back; INVISIBLE keeps its layout space.
        if (openCampusHistoryList.isEmpty()) {

            //フィルター未使用時は必要なものでフィルターのチェックボックス非表示にする
            this.findViewById<LinearLayout>(R.id.ll_opencampus_required_flag_group).visibility =
                if (findViewById<CheckBox>(R.id.ck_opencampus_required_flag).isChecked) View.VISIBLE else View.INVISIBLE
            //データが無い画像表示する
            this.findViewById<LinearLayout>(R.id.ll_profile_opencampus_history_nodata_group).visibility =
                View.VISIBLE
        } else {

            //データが無い画像非表示する

            this.findViewById<LinearLayout>(R.id.ll_profile_opencampus_history_nodata_group).visibility =
                View.GONE
            //必要なものでフィルターのチェックボックス表示にする
            this.findViewById<LinearLayout>(R.id.ll_opencampus_required_flag_group).visibility =
                View.VISIBLE

            val checkbox = this.findViewById<CheckBox>(R.id.ck_opencampus_required_flag)
            // The box is disabled when no item has joinFlg "1".
            checkbox.isEnabled =
                openCampusHistoryList.any { it.joinFlg == "1" }
        }

        //チェックボックスをクリック
        findViewById<LinearLayout>(R.id.ll_opencampus_required_flag_group).setOnClickListener {
            // The checkbox is only checked when some item has joinFlg "1", the same rule that
            // enables it below; a checked box can always be unchecked.
            if (!findViewById<CheckBox>(R.id.ck_opencampus_required_flag).isChecked &&
                openCampusHistoryList.all { it.joinFlg != "1" }) return@setOnClickListener

            // Toggles the box and refetches only the history; the callback reads the new checked
            // state when it filters. No loading overlay is shown for this reload.
            this.findViewById<CheckBox>(R.id.ck_opencampus_required_flag).isChecked =
                !this.findViewById<CheckBox>(R.id.ck_opencampus_required_flag).isChecked
            loadOpenCaumpusHistoryInfo()
        }

        //大学を検索するをクリック
        findViewById<RelativeLayout>(R.id.rl_opencampus_search_group).setOnClickListener {

            //オープンキャンパス検索ページを表示
            Common.openURL("https://study.example/daigaku/OpenCampusSearch/", this)
        }

        // Last step of the chain; hides the overlay shown by onResume or onActivityResult.
        findViewById<FrameLayout>(R.id.profile_progress_bar).visibility =
            View.GONE//ローディングを非表示する



    }

    /**
     * エラーダイアログを表示
     */
    fun showSystemErrorDialog() {
        //ローディングを非表示する
        this.findViewById<FrameLayout>(R.id.profile_progress_bar).visibility = View.GONE
        // The dialog cannot be cancelled, so the only way out is OK, which closes this screen.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("通信エラー")
        builder.setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { _, _ ->
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Reloads only the history, not the profile, and shows no overlay; the history callback then
     * calls initView again.
     */
    private val refreshListener =
        object : ProfileCampusRequireListAdapter.RefreshUpdateListListener {
            override fun refreshOpenCampusList() {
                loadOpenCaumpusHistoryInfo()
            }
        }

    /**
     * resp.responseCode == 302時に呼び出される
     * (web側）cookieの有効期限が切れが疑われる場合
     */
    private fun handleWebCookieExpires() {
        // Checked in order: normal auto-login goes to a refresh login, SNS auto-login goes to the
        // login screen with a flag marking the expiry, and otherwise the user is logged out and
        // sent to the home screen. Each intent uses NEW_TASK and CLEAR_TOP.
        if (appStorage().getAutoLogin()) {
            val intent = Intent(this, RefreshLoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
        } else if (appStorage().getSnsAutoLogin()) {
            val intent = Intent(this, LoginActivity::class.java).apply {
                putExtra("isFromMyPageExpires", true)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
        } else {
            logout {
                //ログアウト⇒トップ画面に戻る
                val intent = Intent(this, HomeBottomBaseActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                startActivity(intent)
            }
        }
    }

}
