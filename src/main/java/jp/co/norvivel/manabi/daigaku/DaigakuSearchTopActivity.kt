/*
 * Runs the university search top screen. It downloads a suggestion list, then master label data,
 * and only after both succeed does it set up views and listeners. A typed name filters the
 * downloaded suggestions and, from the search icon, opens the result screen with only q set.
 * Filter conditions come from checkboxes and sub-screens, and each change sends a count request
 * whose reply turns the search button on or off. Conditions pass to other screens through
 * appContext().queryParams, which onResume reads back to redraw every condition row, and any
 * download, parse or request failure shows a dialog that closes the screen.
 */
package jp.co.norvivel.manabi.daigaku

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParamItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.daigaku.model.DaigakuSuggest
import jp.co.norvivel.manabi.daigaku.model.DaigakuSuggestItem
import jp.co.norvivel.manabi.daigaku.model.SearchResult

import kotlinx.android.synthetic.main.activity_daigaku_search_top.*

class DaigakuSearchTopActivity : ManabiBaseActivity(), TextWatcher {

    // Text colours for the condition rows. Index 0 goes with the placeholder text when a section
    // is empty, and index 1 goes with the text of a chosen condition.
    val conditionFontColor = arrayListOf<Int>(R.color.blackColor, R.color.colorAccent)
    // Conditions edited on this screen. The checkbox listeners, the clear buttons and the count
    // requests work on this field, and it is assigned to appContext().queryParams before any
    // sub-screen or the result screen starts.
    var queryParams: DaigakuQueryParams = DaigakuQueryParams()
    // 件数取得
    var searchResult: SearchResult = SearchResult()

    // Master label data. It holds a default instance until the master request succeeds; after
    // that, refreshView and the label lookups resolve codes against it.
    var searchMstResult: DaigakuMstResult = DaigakuMstResult()

    // Full suggestion list, filled by respSuggest after each item's setup() call. The shown code
    // only adds to it, and every keystroke filters it again.
    var suggestDownload: MutableList<DaigakuSuggestItem> = mutableListOf<DaigakuSuggestItem>()
    // Matches for the current input. suggestSearch clears and refills this list in place, then
    // passes it to the adapter.
    var suggestList: MutableList<DaigakuSuggestItem> = ArrayList()
    private var suggestAdapter = DaigakuSuggestAdapter()
    // True only while onTextChanged clears all conditions. While it is set, the checkbox listeners
    // return at once, so unchecking boxes neither calls clearSelectCondition(0), which would empty
    // the field being typed in, nor sends count requests.
    private var clearingByInput = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daigaku_search_top)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        GA.event("daigaku_search_show")

        // Only the suggestion download starts here. initView and initListener run later, after
        // this download and the master request both succeed, so the views have none of the
        // handlers set below until then.
        downloadSuggest()
    }

    override fun onResume() {
        super.onResume()
        // Runs on first show and again on return from each sub-screen. It redraws the condition
        // rows from appContext().queryParams and reloads the embedded page each time.
        refreshView()
        loadDaigakuWebView()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Only the Up arrow resets the app-wide conditions; the system Back button goes through
        // onBackPressed and leaves them as they are.
        appContext().queryParams = DaigakuQueryParams()
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    fun initView() {
        // Called once from the master-data callback. Hiding the progress bar at the end of this
        // method ends the spinner that downloadSuggest showed.
        daigaku_hint_view.visibility = View.GONE
        rv_dagaku_hint.layoutManager = LinearLayoutManager(this)
        rv_dagaku_hint.adapter = suggestAdapter
        // 一覧クリックイベント
        suggestAdapter.setOnItemClickListener { _, _, position ->
            et_search_input.setText(suggestList[position].value)
            // setText fires onTextChanged, which runs the filter again and may show the hint list
            // again, so the list is hidden after the text is set.
            daigaku_hint_view.visibility = View.GONE
        }

        fl_daigaku_top_progressbar.visibility = View.GONE
    }

    // Called once, after the master data arrives. Most condition clicks first call
    // clearSelectCondition(0), so a typed name is dropped whenever a filter condition is edited.
    fun initListener() {
        // 検索フィールド
        et_search_input.addTextChangedListener(this)

        iv_search_icon.setOnClickListener {
            // タップイベント計測
            GA.event("daigaku_search_name_click")
            // Input made only of whitespace counts as empty and shows the alert instead of
            // searching.
            if (et_search_input.text.trim().isBlank()) {
                // 条件が入力されていません。条件を入力してから検索ボタンをクリックしてください。
                Common.alert(this@DaigakuSearchTopActivity, "条件が入力されていません。条件を入力してから検索ボタンをクリックしてください。")
                return@setOnClickListener
            } else {
                var queryParam = DaigakuQueryParamItem()
                queryParam.key = "q"
                queryParam.value = changeHalfToFull(et_search_input.text.trim().toString()) ?: ""
                // The field is replaced by params that hold only q, so a name search drops any
                // filter conditions set earlier on this screen.
                queryParams = DaigakuQueryParams().apply {
                    q = changeHalfToFull(et_search_input.text.trim().toString()) ?: ""
                }
                appContext().queryParams = queryParams
                daigaku_hint_view.visibility = View.GONE
                val intent = Intent(this, DaigakuSearchResultActivity::class.java)
                startActivity(intent)
            }
        }

        // 国公立大クリック
        ch_daigaku_public.setOnCheckedChangeListener { _, isChecked ->
            if (clearingByInput) return@setOnCheckedChangeListener
            // Checking or unchecking a type first drops any typed name, then updates sk, then may
            // reset the general-selection conditions.
            clearSelectCondition(0)
            setSkType(isChecked, SearchSkType.PUBLICUNIV.value)

            // When sk ends up empty, both rules below are skipped. Example: nk_type is the private
            // common-test value and sk was empty; checking this box leaves sk with only the public
            // value, so the first rule fires and case 6 clears the general-selection section.
            if (queryParams.sk.isNotEmpty()) {
                // 一般選抜用制限処理
                // 一般選抜の入試区分が【私立大独自方式】【私立大共通テスト利用】時に
                // 大学区分が私立大または国公立大どちらか片方になったら、選抜条件を初期化する
                if ((queryParams.nk_type == SearchNkType.PRIVATECOMMONTEST.value
                                || queryParams.nk_type == SearchNkType.PRIVATEINDIVTEST.value)
                    && !queryParams.sk.contains(SearchSkType.PRIVATEUNIV.value) && isChecked) {
                    clearSelectCondition(6)

                }

                // 入試区分が【国公立大】時に
                // 私立大を選択したまま国公立大のチェックをはずしたら、選抜条件を初期化する
                if (queryParams.nk_type == SearchNkType.PUBLICTEST.value
                    && queryParams.sk.contains(SearchSkType.PRIVATEUNIV.value) && !isChecked) {
                    clearSelectCondition(6)
                }

            }
            getDaigakuQueryResult()
        }

        // 私立大クリック
        ch_daigaku_private.setOnCheckedChangeListener { _, isChecked ->
            if (clearingByInput) return@setOnCheckedChangeListener
            clearSelectCondition(0)
            setSkType(isChecked, SearchSkType.PRIVATEUNIV.value)

            // Example: nk_type is the public-test value and this box is checked while public is
            // unchecked, so sk lacks the public value and the first rule runs case 6.
            if (queryParams.sk.isNotEmpty()) {
                // 入試区分が【国公立大】時に
                // 国公立大を選択していないまま私立大にチェックしたら選抜条件を初期化する
                if (queryParams.nk_type == SearchNkType.PUBLICTEST.value
                    && !queryParams.sk.contains(SearchSkType.PUBLICUNIV.value) && isChecked) {
                    clearSelectCondition(6)
                }

                // 一般選抜の入試区分が【私立大独自方式】【私立大共通テスト利用】時に
                // 大学区分が私立大または国公立大どちらか片方になったら選抜条件を初期化する
                if ((queryParams.nk_type == SearchNkType.PRIVATECOMMONTEST.value
                                || queryParams.nk_type == SearchNkType.PRIVATEINDIVTEST.value)
                    && queryParams.sk.contains(SearchSkType.PUBLICUNIV.value) && !isChecked) {
                    clearSelectCondition(6)
                }
            }
            getDaigakuQueryResult()
        }

        // 短大クリック
        ck_daigaku_junior.setOnCheckedChangeListener { _, isChecked ->
            if (clearingByInput) return@setOnCheckedChangeListener
            clearSelectCondition(0)
            // Junior college and other types only update sk and request a count; they never reset
            // the general-selection section.
            setSkType(isChecked, SearchSkType.JUNIORCOLLEGE.value)
            getDaigakuQueryResult()
        }

        // その他クリック
        ck_daigaku_other.setOnCheckedChangeListener { _, isChecked ->
            if (clearingByInput) return@setOnCheckedChangeListener
            clearSelectCondition(0)
            setSkType(isChecked, SearchSkType.OTHERCOLLEGE.value)
            getDaigakuQueryResult()
        }

        // エリアクリック
        rl_daigaku_area.setOnClickListener {
            // Drops typed text, publishes the conditions and opens the area picker. The picker's
            // choices come back through appContext().queryParams and are drawn by refreshView in
            // onResume.
            clearSelectCondition(0)
            appContext().queryParams = queryParams
            val intent = Intent(this, DaigakuSearchAreaActivity::class.java)
            startActivity(intent)
        }

        tv_area_clear.setOnClickListener {
            // Each clear button resets only its own section and asks for a new count right away.
            clearSelectCondition(2)
            getDaigakuQueryResult()
        }

        // 偏差値/GTZクリック
        rl_condition_gtz.setOnClickListener {
            // Same pattern as the area row: clear the text, publish the params, then open the
            // picker screen.
            clearSelectCondition(0)
            appContext().queryParams = queryParams
            val intent = Intent(this, DaigakuSearchGtzActivity::class.java)
            startActivity(intent)
        }

        tv_gtz_clear.setOnClickListener {
            clearSelectCondition(3)
            getDaigakuQueryResult()
        }

        // 学問クリック
        rl_condition_gakumon.setOnClickListener {
            clearSelectCondition(0)
            appContext().queryParams = queryParams
            val intent = Intent(this, DaigakuSearchGakumonActivity::class.java)
            startActivity(intent)
        }

        tv_gakumon_clear.setOnClickListener {
            clearSelectCondition(4)
            getDaigakuQueryResult()
        }

        // 資格クリック
        rl_condition_shikaku.setOnClickListener {
            clearSelectCondition(0)
            appContext().queryParams = queryParams
            val intent = Intent(this, DaigakuSearchShikakuActivity::class.java)
            startActivity(intent)
        }

        tv_shikaku_clear.setOnClickListener {
            clearSelectCondition(5)
            getDaigakuQueryResult()
        }

        // 検索フィールド改行
        et_search_input.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    // The key listener gets both ACTION_DOWN and ACTION_UP for Enter. Only the
                    // down event shows the alert, so it appears once per press.
                    daigaku_hint_view.visibility = View.GONE
                    // エンターが押された場合、何かしらの処理を行う
                    if (et_search_input.text.trim().isBlank()) {
                        // 条件が入力されていません。条件を入力してから検索ボタンをクリックしてください。
                        if (event.action == KeyEvent.ACTION_DOWN) Common.alert(this@DaigakuSearchTopActivity, "条件が入力されていません。条件を入力してから検索ボタンをクリックしてください。")
                        // For blank input, false lets the key event go on to default handling.
                        return@setOnKeyListener false
                    }
                    // For input that is not blank, the key is consumed, so no newline goes into
                    // the field; no search starts from this key.
                    return@setOnKeyListener true
                }
                else -> false
            }
        }

        // 大学を検索クリック
        rl_search_button_group.setOnClickListener {
            // タップイベント計測
            GA.event("daigaku_search_filter_click")
            // Opens the results with the current filter conditions. refreshView and the count
            // reply enable this button only for a count above zero.
            appContext().queryParams = queryParams
            // 結果一覧画面を表示
            val intent = Intent(this, DaigakuSearchResultActivity::class.java)
            startActivity(intent)
        }

        // 一般選抜クリック
        rl_condition_senbatsu1_group.setOnClickListener {
            // Sub-screens for the two selection sections write into appContext().queryParams,
            // which refreshView reads on return.
            clearSelectCondition(0)
            appContext().queryParams = queryParams
            val intent = Intent(this, DaigakuSearchIttpanSenbatsuActivity::class.java)
            startActivity(intent)
        }

        tv_senbatsu1_clear.setOnClickListener {
            clearSelectCondition(6)
            getDaigakuQueryResult()
        }

        // 学校推薦型・総合型選抜クリック
        rl_condition_senbatsu2_group.setOnClickListener {
            clearSelectCondition(0)
            appContext().queryParams = queryParams
            val intent = Intent(this, DaigakuSearchSougouSenbatsuActivity::class.java)
            startActivity(intent)
        }

        tv_senbatsu2_clear.setOnClickListener {
            clearSelectCondition(7)
            getDaigakuQueryResult()
        }

        // 条件をクリア
        ll_all_clear_group.setOnClickListener {
            // Clears sections 1 to 8 but leaves the typed name in place.
            clearAllCondition()
        }

        // 大学を比較する
        tv_daigaku_diff.setOnClickListener {
            // タップイベント計測
            GA.event("daigaku_search_compare_click")
            // Each of these rows hands a relative path to Common.openManabiIn instead of opening a
            // screen of this package.
            Common.openManabiIn("univcompare/", this@DaigakuSearchTopActivity)
        }

        // オープンキャンパスから探す
        rl_opencampus_start_group.setOnClickListener {
            // タップイベント計測
            GA.event("daigaku_search_opencampus_click")
            Common.openManabiIn("daigaku/OpenCampusSearch/", this@DaigakuSearchTopActivity)
        }

        // 入試情報
        rl_nyushi_start_group.setOnClickListener {
            Common.openManabiIn("daigaku/nyushi/index.html", this@DaigakuSearchTopActivity)
        }

        // 海外の大学
        rl_kaigai_start_group.setOnClickListener {
            // タップイベント計測
            GA.event("daigaku_search_abroad_click")
            Common.openManabiIn("daigaku/kaigai/", this@DaigakuSearchTopActivity)
        }

    }

    fun getDaigakuQueryResult() {
        // q is cleared first, so the count covers only the filter conditions.
        queryParams.q = ""
        val queryParams2 = DaigakuQueryParams()
        // When diffQueryParameters returns true against a freshly built default set, no request is
        // sent, and the count row and search button are put in their empty state.
        if (diffQueryParameters(queryParams, queryParams2)) {
            tv_result_count.text = ""
            ll_search_count_group.visibility = View.GONE
            iv_result.visibility = View.GONE
            rl_search_button_group.isEnabled = false
            rl_search_button_group.alpha = 0.6f
            return
        }
        fl_daigaku_top_progressbar.visibility = View.VISIBLE
        // count is set on the screen's params before sending, so the same object carries it when
        // it is later published to the app context.
        queryParams.count = "1"
        // The new query becomes latestQuery, so the reply handler ignores any older request still
        // in flight. The progress bar is hidden only by the handler for the latest reply or by
        // netError.
        DaigakuQuery(daigakuQueryResultInfo, this@DaigakuSearchTopActivity, queryParams).also { latestQuery = it }.execute()
    }

    private fun downloadSuggest() {
        // First step of the startup chain: this download, then respSuggest, then downloadDone,
        // then the master query, then initView and initListener.
        fl_daigaku_top_progressbar.visibility = View.VISIBLE
        DaigakuDownload("z/nf/daigaku/json/univ_list.json", respSuggest, this@DaigakuSearchTopActivity).execute()
    }

    // onPageStarted fires for the embedded page and for any page it navigates to. Every URL other
    // than the embedded page goes to another screen: openURLIn when it contains manabiHost,
    // openURLOut otherwise.
    val daigakuWebViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            url?.let {
                if (!url.contains(appContext().manabiHost + "daigaku/inc/app_daigakutop_main_middle_dmp.html")) {
                    if (url.contains(appContext().manabiHost.toString())) {
                        Common.openURLIn(url, this@DaigakuSearchTopActivity)
                    } else {
                        Common.openURLOut(url, this@DaigakuSearchTopActivity)
                    }
                }
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning false leaves loading to the WebView; the hand-off to other screens happens
            // in onPageStarted.
            return false
        }
    }

    private fun loadDaigakuWebView() {
        // Runs on every onResume, so the client is set again and the embedded page reloads each
        // time the screen comes back to the front.
        wv_univ.webViewClient = daigakuWebViewClient
        wv_univ.isVerticalScrollBarEnabled = true
        wv_univ.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET)
        val myWebSettings = wv_univ.settings
        myWebSettings.javaScriptEnabled = true
        //JavaScriptで新しいウィンドウを開くWebページを許可するかどうか
        myWebSettings.javaScriptCanOpenWindowsAutomatically = true
        wv_univ.loadUrl(appContext().manabiHost + "daigaku/inc/app_daigakutop_main_middle_dmp.html")
    }

    private fun getDaigakuMstQueryResult() {
        // Second step of the startup chain, started only from downloadDone.
        DaigakuMstQuery(daigakuMstQueryInfo, this@DaigakuSearchTopActivity).execute()
    }

    private val respSuggest = object : RequestCallback {
        // Every failure ends in netError: an unsuccessful request, JSON that Moshi cannot parse, a
        // null body or key list, or an empty list. The !! operators throw inside the try, so their
        // exceptions reach the same catch, and only a list that is not empty moves on to the
        // master request.
        override fun response(base: BaseRequest) {
            if (base.success) {
                val daigakuDownload = base as DaigakuDownload
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter = moshi.adapter(DaigakuSuggest::class.java)
                try {
                    val dd: DaigakuSuggest = adapter.fromJson(daigakuDownload.resp!!)!!
                    if (dd.key!!.isNotEmpty()) {
                        // Each parsed item has setup() called before it is added to
                        // suggestDownload.
                        dd.key!!.toList().forEach { ite ->
                            ite.setup()
                            suggestDownload.add(ite)
                        }
                    } else {
                        netError()
                        return
                    }
                } catch (ex: Exception) {
                    netError()
                    return
                }

                // ダウンロード完了時の処理
                downloadDone()

            } else {
                // 通信エラーの場合
                netError()
            }
        }
    }

    private val daigakuMstQueryInfo = object : RequestCallback {
        // On success, stores the master data both in this field and in the app context, then sets
        // up views and listeners. A failed request or a status other than "success" shows the
        // error dialog instead, and the screen gets no listeners.
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get daigaku master data failed")
                netError()
                return
            }

            val daigakuMstQuery = base as DaigakuMstQuery

            val data = daigakuMstQuery.searchMstResult

            if (data!!.status != "success") {
                Logger.e("get daigaku master data failed")
                netError()
                return
            }

            searchMstResult = data.result!!

            appContext().daigakuMstData = searchMstResult

            // 初期化
            initView()
            initListener()

        }
    }

    // Most recent count request. Replies from any other request instance are dropped.
    private var latestQuery: DaigakuQuery? = null

    private val daigakuQueryResultInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // !== compares instances, so a slow reply to an earlier checkbox change cannot
            // overwrite the count for later conditions.
            if (base !== latestQuery) return
            if (!base.success) {
                Logger.e("get daigaku data failed")
                netError()
                return
            }
            searchResult = base.searchResult!!

            // A reply whose status is not "success" is treated like a network failure and closes
            // the screen through the dialog.
            if (searchResult.status != "success") {
                Logger.e("get daigaku data failed")
                netError()
                return
            }

            // A count of zero, or a reply that arrives after every condition was cleared, is
            // treated like no conditions: the count row is hidden and the search button is
            // disabled at 60% alpha.
            if (searchResult.count > 0 && !diffQueryParameters(queryParams, DaigakuQueryParams())) {
                tv_result_count.text = searchResult.count.toString()
                ll_search_count_group.visibility = View.VISIBLE
                iv_result.visibility = View.VISIBLE
                rl_search_button_group.isEnabled = true
                rl_search_button_group.alpha = 1.0f
            } else {
                tv_result_count.text = ""
                ll_search_count_group.visibility = View.GONE
                iv_result.visibility = View.GONE
                rl_search_button_group.isEnabled = false
                rl_search_button_group.alpha = 0.6f
            }
            fl_daigaku_top_progressbar.visibility = View.GONE
        }
    }

    // Fires on every edit, including the setText calls in clearSelectCondition(0) and in the
    // suggestion click. Text that is not blank clears all filter conditions and filters the
    // suggestions; blank text detaches the adapter and hides the hint list.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 空文字判定
        if (!TextUtils.isEmpty(et_search_input.text.toString().trim())) {

            // 条件検索はすべてクリアする
            clearingByInput = true
            // Because this runs on each keystroke while text is present, every condition row stays
            // reset while the user types.
            clearAllCondition()
            clearingByInput = false

            // サジェスト検索に絞り込み
            suggestSearch(et_search_input.text.toString().trim())
        } else {
            rv_dagaku_hint?.adapter = null
            daigaku_hint_view.visibility = View.GONE
        }
    }

    private fun suggestSearch(key: String) {

        // The key goes through changeHalfToFull, the same conversion the search icon applies to q,
        // before it is matched.
        val key2 = changeHalfToFull(key)!!

        // リスト更新
        val ll = suggestDownload
        suggestList.clear()
        // Substring match against each item's namesForSearch. The break adds an item at most once,
        // at its first matching name, so suggestList keeps the order of suggestDownload. Example:
        // for key "東", an item with three names containing "東" appears once.
        ll.listIterator().forEach { ite ->
            for (search in ite.namesForSearch) {
                if (search.contains(key2)) {
                    suggestList.add(ite)
                    break
                }
            }
        }

        if (suggestList.isNotEmpty()) {
            daigaku_hint_view.visibility = View.VISIBLE
            // The adapter is attached again here because blank input or a search with no match set
            // it to null.
            rv_dagaku_hint.adapter = suggestAdapter
            suggestAdapter.setNewData(suggestList)
        } else {
            rv_dagaku_hint?.adapter = null
            daigaku_hint_view.visibility = View.GONE
        }
    }

    /**
     * ダウンロード完了時に一度だけ実行
     */
    private fun downloadDone() {
        getDaigakuMstQueryResult()
    }

    /**
     * 通信エラーの場合
     */
    private fun netError() {
        // Hides the spinner and shows a dialog that cannot be cancelled. Its only button closes
        // the screen, so the screen does not go on after a failed startup or count request. let
        // returns the dialog built by create(), and that dialog is shown.
        fl_daigaku_top_progressbar.visibility = View.GONE

        AlertDialog.Builder(this).let { alertDialog ->
            alertDialog.setTitle("通信エラー")
            alertDialog.setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton("OK") { _, _ ->
                finish()
            }
            alertDialog.create()
        }.show()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    private fun setSkType(isChecked: Boolean, sk: String) {
        // Builds sk again from a mutable copy: checking adds the value at the end, and unchecking
        // removes its first occurrence. Example: sk holding the public value, with private
        // checked, becomes [public, private].
        val sks: MutableList<String> = mutableListOf()
        sks.addAll(queryParams.sk)
        if (isChecked) {
            sks.add(sk)
        } else {
            sks.remove(sk)
        }
        queryParams.sk = sks.toTypedArray<String>()
        setSenbatsu1Enable()
    }

    private fun setSenbatsu1Enable() {
        val sks: Array<String> = queryParams.sk
        if (sks.isNotEmpty()) {
            if (!sks.contains(SearchSkType.PUBLICUNIV.value)) {
                if (sks.contains(SearchSkType.PRIVATEUNIV.value)) {
                    // 私立大のみのチェック
                }
            }
        }
    }

    // Redraws every condition row from appContext().queryParams, not from the local field, and
    // sets result when any section holds a value. Each list section sorts its codes and shows at
    // most two labels. One code shows its label, two show "a,b", and three or more add ",ほかN件"
    // with N = size − 2, so five area codes show two labels and ",ほか3件".
    private fun refreshView() {
        // 大学区分
        var result = appContext().queryParams.sk.isNotEmpty()

        // エリア
        val areaCodes = appContext().queryParams.pc.sorted()
        if (areaCodes.isNotEmpty()) {
            result = true
            val size = areaCodes.size
            val areaFormatText = when (size) {
                // A code with no match in the master data shows as an empty label.
                1 -> getMstSelectedLabel(areaCodes[0], searchMstResult!!.area)
                2 -> getMstSelectedLabel(areaCodes[0], searchMstResult!!.area) + "," + getMstSelectedLabel(areaCodes[1], searchMstResult!!.area)
                else -> getMstSelectedLabel(areaCodes[0], searchMstResult!!.area) + "," + getMstSelectedLabel(areaCodes[1], searchMstResult!!.area) + ",ほか${areaCodes.size - 2}件"
            }

            tv_area_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[1]))
            tv_area_txt.text = areaFormatText

            tv_area_clear.visibility = View.VISIBLE
        } else {
            tv_area_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
            tv_area_txt.text = "エリアを選択する"
            tv_area_clear.visibility = View.GONE
        }

        // GTZ
        var isGtz = false
        val hf = appContext().queryParams.hf
        val ht = appContext().queryParams.ht
        // Deviation bounds take precedence: GTZ is shown only when both hf and ht are blank.
        // Example: hf "50" with ht blank gives "偏差値：50～".
        if (!hf.isBlank() || ht.isNotBlank()) {
            // 偏差値
            tv_gtz_txt.text = "偏差値：" + hf + "～" + ht
            tv_gtz_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[1]))
            isGtz = true
        } else {
            // GTZ
            val gf = appContext().queryParams.gf
            val gt = appContext().queryParams.gt
            var gtFr: String = ""
            var gtTo: String = ""
            // Either GTZ end may be set alone. A blank end becomes an empty string, so only gf
            // gives "GTZ：label～".
            if (!gf.isBlank()) {
                gtFr = getGtzLabel(gf)
                isGtz = true
            }
            if (!gt.isBlank()) {
                gtTo = getGtzLabel(gt)
                isGtz = true
            }
            if (isGtz) {
                tv_gtz_txt.text = "GTZ：" + gtFr + "～" + gtTo
                tv_gtz_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[1]))
            }
        }

        if (isGtz) {
            tv_gtz_clear.visibility = View.VISIBLE
            result = true
        } else {
            tv_gtz_txt.text = "偏差値/GTZを選択する"
            tv_gtz_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
            tv_gtz_clear.visibility = View.GONE
        }

        // 学問
        val gakumonCodes = appContext().queryParams.kt.sorted()
        if (gakumonCodes.isNotEmpty()) {
            result = true
            val size = gakumonCodes.size
            val gakumonFormatText = when (size) {
                1 -> getMstSelectedLabel(gakumonCodes[0], searchMstResult!!.gakumon)
                2 -> getMstSelectedLabel(gakumonCodes[0], searchMstResult!!.gakumon) + "," + getMstSelectedLabel(gakumonCodes[1], searchMstResult!!.gakumon)
                else -> getMstSelectedLabel(gakumonCodes[0], searchMstResult!!.gakumon) + "," + getMstSelectedLabel(gakumonCodes[1], searchMstResult!!.gakumon) + ",ほか${gakumonCodes.size - 2}件"
            }

            tv_gakumon_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[1]))
            tv_gakumon_txt.text = gakumonFormatText

            tv_gakumon_clear.visibility = View.VISIBLE
        } else {
            tv_gakumon_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
            tv_gakumon_txt.text = "学問を選択する"
            tv_gakumon_clear.visibility = View.GONE
        }

        // 資格 (lc) or 職業 (op): the shikaku screen keeps one of the two
        val shikakuCodes = (appContext().queryParams.lc + appContext().queryParams.op).sorted()
        // The two master arrays are joined, so a code from either lc or op resolves through one
        // lookup.
        val shikakuMst = searchMstResult!!.shikaku + searchMstResult!!.shokugyo
        if (shikakuCodes.isNotEmpty()) {
            result = true
            val size = shikakuCodes.size
            val shikakuFormatText = when (size) {
                1 -> getMstSelectedLabel(shikakuCodes[0], shikakuMst)
                2 -> getMstSelectedLabel(shikakuCodes[0], shikakuMst) + "," + getMstSelectedLabel(shikakuCodes[1], shikakuMst)
                else -> getMstSelectedLabel(shikakuCodes[0], shikakuMst) + "," + getMstSelectedLabel(shikakuCodes[1], shikakuMst) + ",ほか${shikakuCodes.size - 2}件"
            }

            tv_shikaku_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[1]))
            tv_shikaku_txt.text = shikakuFormatText

            tv_shikaku_clear.visibility = View.VISIBLE
        } else {
            tv_shikaku_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
            tv_shikaku_txt.text = "資格を選択する"
            tv_shikaku_clear.visibility = View.GONE
        }

        // 一般選抜
        var isSenbatsu1 = false
        var text: String
        var formatText: String = ""
        // Lines are joined with newlines in a fixed order: exam type, common-test subjects,
        // individual subjects, exam dates, application deadlines. A newline is added only when
        // some text comes before it.
        if (appContext().queryParams.nk_type == SearchNkType.PUBLICTEST.value) {
            //  入試区分＞入試区分
            formatText += "入試区分：国公立大"
            isSenbatsu1 = true
        } else if (appContext().queryParams.nk_type == SearchNkType.PRIVATEINDIVTEST.value) {
            formatText += "入試区分：私立大独自方式"
            isSenbatsu1 = true
        } else if (appContext().queryParams.nk_type == SearchNkType.PRIVATECOMMONTEST.value) {
            formatText += "入試区分：私立大共通テスト利用"
            isSenbatsu1 = true
        }

        // 一般選抜入試区分共通テスト科目・個別試験科目
        val testNk1Codes = appContext().queryParams.nk1.sorted()
        if (testNk1Codes.isNotEmpty()) {
            if (!formatText.isBlank()) {
                formatText += "\n"
            }
            val size = testNk1Codes.size

            text = when (size) {
                1 -> "共通テスト科目：" + getNk1Label(testNk1Codes[0])
                2 -> "共通テスト科目：" + getNk1Label(testNk1Codes[0]) + "," + getNk1Label(testNk1Codes[1])
                else -> "共通テスト科目：" + getNk1Label(testNk1Codes[0]) + "," + getNk1Label(testNk1Codes[1]) + ",ほか${testNk1Codes.size - 2}件"
            }
            formatText += text
            isSenbatsu1 = true
        }

        val testNk2Codes = appContext().queryParams.nk2.sorted()
        if (testNk2Codes.isNotEmpty()) {
            if (!formatText.isBlank()) {
                formatText += "\n"
            }
            val size = testNk2Codes.size

            text = when (size) {
                1 -> "個別（2次）試験科目：" + getNk2Label(testNk2Codes[0])
                2 -> "個別（2次）試験科目：" + getNk2Label(testNk2Codes[0]) + "," + getNk2Label(testNk2Codes[1])
                else -> "個別（2次）試験科目：" + getNk2Label(testNk2Codes[0]) + "," + getNk2Label(testNk2Codes[1]) + ",ほか${testNk2Codes.size - 2}件"
            }
            formatText += text
            isSenbatsu1 = true
        }

        // 受験日
        val dtf = appContext().queryParams.dtf
        val dtt = appContext().queryParams.dtt
        if (!dtf.isBlank() || !dtt.isBlank()) {
            if (!formatText.isBlank()) {
                formatText += "\n"
            }
            // Either end may be blank; both ends are passed to getFormatDate and joined with ～.
            formatText += "受験日：" + getFormatDate(dtf) + "～" + getFormatDate(dtt)
            isSenbatsu1 = true
        }

        // 出願〆切日
        val edf = appContext().queryParams.edf
        val edt = appContext().queryParams.edt
        if (!edf.isBlank() || !edt.isBlank()) {
            if (!formatText.isBlank()) {
                formatText += "\n"
            }
            formatText += "出願締切日：" + getFormatDate(edf) + "～" + getFormatDate(edt)
            isSenbatsu1 = true
        }

        if (isSenbatsu1) {
            result = true
            tv_senbatsu1_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[1]))
            tv_senbatsu1_txt.text = formatText

            tv_senbatsu1_clear.visibility = View.VISIBLE
        } else {
            tv_senbatsu1_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
            tv_senbatsu1_txt.text = "一般選抜（科目・受験日・出願締切日）"
            tv_senbatsu1_clear.visibility = View.GONE
        }


        // 学校推薦型・総合型選抜
        var isSenbatsu2 = false
        // formatText is reset so the second selection section starts empty. Its lines follow the
        // same newline rule in this order: recommendation method, selection method, eligibility,
        // grade range.
        formatText = ""
        val testSt = appContext().queryParams.st.sorted()
        if (testSt.isNotEmpty()) {
            val size = testSt.size
            text = when (size) {
                1 -> "推薦方式：" + getSuisenHoushikiLabel(testSt[0])
                2 -> "推薦方式：" + getSuisenHoushikiLabel(testSt[0]) + "," + getSuisenHoushikiLabel(testSt[1])
                else -> "推薦方式：" + getSuisenHoushikiLabel(testSt[0]) + "," + getSuisenHoushikiLabel(testSt[1]) + ",ほか${testSt.size - 2}件"
            }
            formatText += text
            isSenbatsu2 = true
        }

        // 選定方式
        val sh = appContext().queryParams.sh.sorted()
        if (sh.isNotEmpty()) {
            if (!formatText.isBlank()) {
                formatText += "\n"
            }
            val size = sh.size

            text = when (size) {
                1 -> "選定方式：" + getSenteiHoushikiLabel(sh[0])
                2 -> "選定方式：" + getSenteiHoushikiLabel(sh[0]) + "," + getSenteiHoushikiLabel(sh[1])
                else -> "選定方式：" + getSenteiHoushikiLabel(sh[0]) + "," + getSenteiHoushikiLabel(sh[1]) + ",ほか${sh.size - 2}件"
            }
            formatText += text
            isSenbatsu2 = true
        }

        // 出願資格
        val ap = appContext().queryParams.ap.sorted()
        if (ap.isNotEmpty()) {
            if (!formatText.isBlank()) {
                formatText += "\n"
            }
            val size = ap.size

            text = when (size) {
                1 -> "出願資格：" + getShutsuganShikakuLabel(ap[0])
                2 -> "出願資格：" + getShutsuganShikakuLabel(ap[0]) + "," + getShutsuganShikakuLabel(ap[1])
                else -> "出願資格：" + getShutsuganShikakuLabel(ap[0]) + "," + getShutsuganShikakuLabel(ap[1]) + ",ほか${ap.size - 2}件"
            }
            formatText += text
            isSenbatsu2 = true
        }

        // 評定評価
        val ef = appContext().queryParams.ef
        val et = appContext().queryParams.et
        if (!ef.isBlank() || !et.isBlank()) {
            if (!formatText.isBlank()) {
                formatText += "\n"
            }
            // Grade bounds are shown as stored, with no label lookup.
            formatText += "評定評価：" + ef + "～" + et
            isSenbatsu2 = true
        }

        if (isSenbatsu2) {
            result = true
            tv_senbatsu2_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[1]))
            tv_senbatsu2_txt.text = formatText

            tv_senbatsu2_clear.visibility = View.VISIBLE
        } else {
            tv_senbatsu2_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
            tv_senbatsu2_txt.text = "学校推薦型・総合型選抜（推薦方式、評定評価、選定方式、出願資格）"
            tv_senbatsu2_clear.visibility = View.GONE
        }

        // いずれかの条件が選択されていて、件数が0ではない場合に検索ボタンを有効にする
        if (result && appContext().daigakuQueryCount > 0) {
            tv_result_count.text = appContext().daigakuQueryCount.toString()
            ll_search_count_group.visibility = View.VISIBLE
            iv_result.visibility = View.VISIBLE
            rl_search_button_group.isEnabled = true
            rl_search_button_group.alpha = 1.0f
        } else {
            tv_result_count.text = ""
            ll_search_count_group.visibility = View.GONE
            iv_result.visibility = View.GONE
            rl_search_button_group.isEnabled = false
            rl_search_button_group.alpha = 0.6f
        }
    }

    private fun getMstSelectedLabel(key: String, mstArr: Array<DaigakuMstItem>): String {
        // Searches every group's items and returns the first matching label through a non-local
        // return from the inline forEach. Returns an empty string when nothing matches.
        mstArr.forEach { mst ->
            mst.items.forEach { ite ->
                if (key == ite.value) {
                    return ite.label
                }
            }
        }

        return ""
    }

    private fun getGtzLabel(key: String): String {
        // Flat lookups like this one and the next two scan the whole list, so the last matching
        // item wins. A blank key returns an empty string at once.
        if (key.isBlank()) {
            return ""
        }
        var ret: String = ""
        searchMstResult!!.gtz.forEach { ite ->
            if (ite.value == key) {
                ret = ite.label
            }
        }
        return ret
    }

    private fun getSuisenHoushikiLabel(key: String): String {
        if (key.isBlank()) {
            return ""
        }
        var ret: String = ""
        searchMstResult!!.suisenHoushiki.forEach { ite ->
            if (ite.value == key) {
                ret = ite.label
            }
        }
        return ret
    }

    private fun getSenteiHoushikiLabel(key: String): String {
        if (key.isBlank()) {
            return ""
        }
        var ret: String = ""
        searchMstResult!!.senteiHoushiki.forEach { ite ->
            if (ite.value == key) {
                ret = ite.label
            }
        }
        return ret
    }

    private fun getShutsuganShikakuLabel(key: String): String {
        if (key.isBlank()) {
            return ""
        }
        var ret: String = ""
        // Same flat lookup, over the eligibility master list.
        searchMstResult!!.shutsuganShikaku.forEach { ite ->
            if (ite.value == key) {
                ret = ite.label
            }
        }
        return ret
    }

    private fun getNk1Label(key: String): String {
        // Grouped lookup over the common-test master: the first match returns at once, and the
        // trailing return gives an empty string when nothing matches.
        if (key.isBlank()) {
            return ""
        }
        var ret: String = ""
        searchMstResult!!.kyotsu_test.forEach { mst ->
            mst.items.forEach { ite ->
                if (ite.value == key) {
                    return ite.label
                }
            }
        }
        return ret
    }

    private fun getNk2Label(key: String): String {
        // Same grouped lookup, over the individual-test master.
        if (key.isBlank()) {
            return ""
        }
        var ret: String = ""
        searchMstResult!!.kobetsu_test.forEach { mst ->
            mst.items.forEach { ite ->
                if (ite.value == key) {
                    return ite.label
                }
            }
        }
        return ret
    }

    /*
     * 0 検索フィールド
     * 1 大学区分
     * 2 エリア
     * 3 偏差値・GTZ
     * 4 学問
     * 5 資格
     * 6 一般選抜
     * 7 学校推薦型・総合型選抜
     * 8 件数リセット
     */
    private fun clearSelectCondition(conditionId: Int) {
        // q is cleared whichever section is reset.
        queryParams.q = ""
        when (conditionId) {
            0 -> {
                // setText fires onTextChanged, whose blank branch hides the hint list.
                et_search_input.setText("")
            }
            1 -> {
                // Unchecking fires each checkbox listener unless clearingByInput is set. sk is
                // emptied first, so the listener's setSkType finds nothing to remove and skips its
                // selection rules before it requests a count.
                queryParams.sk = arrayOf()
                ch_daigaku_public.isChecked = false
                ch_daigaku_private.isChecked = false
                ck_daigaku_junior.isChecked = false
                ck_daigaku_other.isChecked = false
            }
            2 -> {
                queryParams.pc = arrayOf()
                tv_area_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
                tv_area_txt.text = "エリアを選択する"
                tv_area_clear.visibility = View.GONE
            }
            3 -> {
                queryParams.hf = ""
                queryParams.ht = ""
                queryParams.gf = ""
                queryParams.gt = ""
                tv_gtz_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
                tv_gtz_txt.text = "偏差値/GTZを選択する"
                tv_gtz_clear.visibility = View.GONE
            }
            4 -> {
                queryParams.kt = arrayOf()
                tv_gakumon_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
                tv_gakumon_txt.text = "学問を選択する"
                tv_gakumon_clear.visibility = View.GONE
            }
            5 -> {
                queryParams.lc = arrayOf()
                queryParams.op = arrayOf()
                tv_shikaku_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
                tv_shikaku_txt.text = "資格を選択する"
                tv_shikaku_clear.visibility = View.GONE
            }
            6 -> {
                // Sections 6 and 7 clear appContext().queryParams, not the local field.
                appContext().queryParams.nk_type = ""
                appContext().queryParams.nk1 = arrayOf()
                appContext().queryParams.nk2 = arrayOf()
                appContext().queryParams.dtf = ""
                appContext().queryParams.dtt = ""
                appContext().queryParams.edf = ""
                appContext().queryParams.edt = ""
                tv_senbatsu1_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
                tv_senbatsu1_txt.text = "一般選抜（科目・受験日・出願締切日）"
                tv_senbatsu1_clear.visibility = View.GONE
                // After the section is cleared, setSenbatsu1Enable reads the local sk again.
                setSenbatsu1Enable()
            }
            7 -> {
                appContext().queryParams.st = arrayOf()
                appContext().queryParams.sh = arrayOf()
                appContext().queryParams.ap = arrayOf()
                appContext().queryParams.ef = ""
                appContext().queryParams.et = ""
                tv_senbatsu2_txt.setTextColor(ContextCompat.getColor(this@DaigakuSearchTopActivity as Context, conditionFontColor[0]))
                tv_senbatsu2_txt.text = "学校推薦型・総合型選抜（推薦方式、評定評価、選定方式、出願資格）"
                tv_senbatsu2_clear.visibility = View.GONE
            }
            8 -> {
                // Case 8 clears no parameter. It only puts the count row and search button in
                // their empty state.
                tv_result_count.text = ""
                ll_search_count_group.visibility = View.GONE
                iv_result.visibility = View.GONE
                rl_search_button_group.isEnabled = false
                rl_search_button_group.alpha = 0.6f
            }
        }
    }

    private fun clearAllCondition() {
        // Runs cases 1 to 8 in order and leaves the search text alone. Outside clearingByInput,
        // unchecking in case 1 can make the checkbox listeners send count requests while later
        // sections still hold values; case 8 then resets the count row and button.
        for (i in 1..8) {
            clearSelectCondition(i)
        }
    }
}
