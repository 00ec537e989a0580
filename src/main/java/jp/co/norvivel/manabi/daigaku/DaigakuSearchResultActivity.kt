/*
 * Shows the results of a university search and lets the user act on them from one screen. On start
 * it takes the query parameters and master data from the app context, runs a DaigakuQuery, turns
 * the rows into list items and sorts them locally. Each row is bound with its school data, a top
 * ad block at fixed intervals, bottom ad cards and a compare toggle. The response handler calls
 * appendData, then setTopAds, then onDataLoaded, and the ad fields setTopAds fills are what the
 * row binder reads. Other parts handle brochure requests (checked against cookies, re-login when
 * needed) and GA4 impression and click events.
 */
package jp.co.norvivel.manabi.daigaku

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.isUnivCdSenmon
import jp.co.norvivel.manabi.daigaku.model.AdInfoItem
import jp.co.norvivel.manabi.daigaku.model.Ads
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.daigaku.model.DaigakuSearchItemType
import jp.co.norvivel.manabi.daigaku.model.DaigakuSearchResultItem
import jp.co.norvivel.manabi.daigaku.model.GA4AdInfo
import jp.co.norvivel.manabi.daigaku.model.GbResultItem
import jp.co.norvivel.manabi.daigaku.model.SearchResult
import jp.co.norvivel.manabi.daigaku.model.Shiryos
import jp.co.norvivel.manabi.home.FailedReason
import jp.co.norvivel.manabi.home.RequestLogin
import jp.co.norvivel.manabi.home.setSplitGA
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.floor
import kotlin.math.max

/**
 * Binding code, request callbacks and view listeners all read and change the fields below, so
 * changing one field's meaning touches several methods.
 */
class DaigakuSearchResultActivity : jp.co.norvivel.manabi.ManabiBaseActivity() {

    /**
     * Set to true only in setTopAds, when the open-campus zone supplied the other top ads; while
     * true, the binder keeps only other ads whose uc compares below "5000" as a string.
     */
    var adOpencampusFlg = false//オープンキャンパス大学掲載フラグ
    var adTopPrFlg = false
    /**
     * Becomes true after a compare toggle or a compare clear. While it is true the binder reuses
     * the ad lists cached in topAdListBk and bottomAdListBk, so rebinding does not draw new random
     * ads. It is reset to false when the spinner is initialised and on every sort selection.
     */
    var diffClickFlg = false

    /**
     * The index of each label is the sort key used by univSort and resortBySortKey: 0 default
     * order, 1 and 2 hn ascending and descending, 3 and 4 pc ascending and descending.
     */
    val univSortKeyList = listOf("並び替え", "偏差値△", "偏差値▽", "都道府県△", "都道府県▽")
    /**
     * Number of recommended ads a top block tries to take from adTopPrList when enough of them
     * pass the weighted draw.
     */
    val topAdPrListSize = 2
    /**
     * Stride between top ad blocks. With 45 results and any top ad available, blocks go at adapter
     * positions 0, 20 and 40.
     */
    val adShowStepNum = 20
    /**
     * -1 means the spinner has not fired yet. The first onItemSelected only moves it to 0 and does
     * not reload.
     */
    var selectedSortKey = -1//選択ソートキー
    /**
     * Only ever set to false in the code shown, when a response holds exactly one school. That
     * switches to the faculty list and hides the per-row bottom ad cards.
     */
    var mutiResultFlg = true//マルチ結果フラグ
    var queryParams = DaigakuQueryParams()
    var masterData = DaigakuMstResult()
    var searchResult = SearchResult()
    /**
     * Unsorted items in server order. Every list handed to daigakuAdapter is built from this one
     * by resortBySortKey.
     */
    var searchResultBk = mutableListOf<DaigakuSearchResultItem>()

    //広告のデータ
    var adTopPrList = mutableListOf<AdInfoItem>()//トップ推奨広告のデータ
    /**
     * Ads from the first matching zone in setTopAds' priority order; the binder takes at most two
     * of them per top block.
     */
    var adOtherList = mutableListOf<AdInfoItem>()//その他のトップ広告のデータ
    /**
     * Adapter positions whose row gets a top ad block. setTopAds adds to it and the binder checks
     * membership.
     */
    var univAdPosList = mutableListOf<Int>()//大学ごとの広告の表示位置


    /**
     * Prefix joined to each ad's im and ln paths, chosen in initView from the stored web
     * environment.
     */
    var daigakuAdHost = ""
    /**
     * School codes picked for comparison. The binder disables unselected buttons once it holds
     * four, and the compare button reads indices 0 to 3.
     */
    var daigakuDiffList = mutableListOf<String>()//差分
    /**
     * One GA4AdInfo per bound row that showed ads, keyed by targetUnivPos. The scroll listener
     * uses it to log impressions when that position comes into view.
     */
    var daigakuGA4AdList = mutableListOf<GA4AdInfo>()
    /**
     * Records already logged, so sendGA4SelectPromotion skips a record it has seen.
     */
    var daigakuGA4AdVisibleList = mutableListOf<GA4AdInfo>()

    /**
     * Ad lists keyed by adapter position. A list is appended only while the cache is no longer
     * than the position, so the first list computed for a slot is the one reused later.
     */
    var topAdListBk = mutableListOf<MutableList<AdInfoItem>>()
    var bottomAdListBk = mutableListOf<MutableList<AdInfoItem>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView and initListener, because both look views up by
        // id.
        setContentView(R.layout.activity_daigaku_search_result)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Wires the list, the scroll-visibility helper and the sort spinner, then starts the first
     * load. The adapter is attached before load so the list shows progress, then results, in the
     * same RecyclerView.
     */
    fun initView() {
        GA.event("daigaku_search_result_show")
        // A blank webEnv selects the production ad host; any other value selects the test host.
        daigakuAdHost =
            if (appStorage().webEnv.isBlank()) "https://ads.example" else "https://ads-test.example"
        queryParams = appContext().queryParams
        masterData = appContext().daigakuMstData
        // Hidden until a response with a single school turns the faculty list on.
        findViewById<RelativeLayout>(R.id.rl_gakubu_group).visibility = View.GONE
        daigakuDiffList = mutableListOf<String>()//差分
        findViewById<RelativeLayout>(R.id.rl_diff_button_group).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_daigaku_result_list).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_daigaku_result_list).adapter = daigakuAdapter
        // The helper reports positions entering the viewport to itemVisibleListener, which sends
        // the GA4 impression for ads on that row.
        ListViewItemVisibleListenerHelper().apply {
            setRecyclerScrollListener(findViewById<RecyclerView>(R.id.rv_daigaku_result_list))
            setOnScrollStatusListener(itemVisibleListener)
        }
        // Handles taps on rl_univ_name_group, which convert registers as a child click view on
        // each row.
        daigakuAdapter.setOnItemChildClickListener(onClickUnivItemChildListener)
        // Runs before load so comparison state and the ad caches start empty.
        initUnivSortSpinner()
        load()
    }

    fun initListener() {
        findViewById<ImageView>(R.id.iv_dagaku_search_result_nav_back).setOnClickListener {
            finish()
        }
        // After logging the event this closes the screen in the same way as the back arrow.
        findViewById<TextView>(R.id.tv_condition_change).setOnClickListener {
            //検索条件変更（フィルタ）
            GA.event("daigaku_search_result_filter_click")
            finish()
        }
        // The spinner itself is reached through this frame; a tap on the frame opens its dropdown.
        findViewById<FrameLayout>(R.id.fl_univ_sort_group).setOnClickListener {
            findViewById<Spinner>(R.id.sp_univ_sort).performClick()
        }
        // Empties the compare selection and rebinds from a fresh sort of the backup list so every
        // row's compare button returns to its default style. diffClickFlg makes that rebind reuse
        // the cached ads.
        findViewById<TextView>(R.id.tv_diff_clear).setOnClickListener {
            //差分クリア
            findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_diff_button_group).visibility = View.GONE
            daigakuDiffList = mutableListOf<String>()//差分
            val sortSearchResultList = resortBySortKey(selectedSortKey)
            daigakuAdapter.setNewData(sortSearchResultList)
            findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
            diffClickFlg = true
        }
        findViewById<RelativeLayout>(R.id.rl_diff_start_group).setOnClickListener {
            // Builds four univ_cd slots with empty faculty fields, filling only as many as are
            // selected. With selections "A" and "B" the query gets univ_cd1=A and univ_cd2=B while
            // slots 3 and 4 stay empty. Reading index 0 needs at least one selected code.
            var diffUniv1 = "univ_cd1=" + daigakuDiffList[0] + "&gakubu_cd1=&gakka_cd1=&"
            when (daigakuDiffList.size) {
                1 -> {
                    diffUniv1 += "univ_cd2=&gakubu_cd2=&gakka_cd2=&"
                    diffUniv1 += "univ_cd3=&gakubu_cd3=&gakka_cd3=&"
                    diffUniv1 += "univ_cd4=&gakubu_cd4=&gakka_cd4="
                }
                2 -> {
                    diffUniv1 += "univ_cd2=" + daigakuDiffList[1] + "&gakubu_cd2=&gakka_cd2=&"
                    diffUniv1 += "univ_cd3=&gakubu_cd3=&gakka_cd3=&"
                    diffUniv1 += "univ_cd4=&gakubu_cd4=&gakka_cd4="
                }
                3 -> {
                    diffUniv1 += "univ_cd2=" + daigakuDiffList[1] + "&gakubu_cd2=&gakka_cd2=&"
                    diffUniv1 += "univ_cd3=" + daigakuDiffList[2] + "&gakubu_cd3=&gakka_cd3=&"
                    diffUniv1 += "univ_cd4=&gakubu_cd4=&gakka_cd4="
                }
                4 -> {
                    diffUniv1 += "univ_cd2=" + daigakuDiffList[1] + "&gakubu_cd2=&gakka_cd2=&"
                    diffUniv1 += "univ_cd3=" + daigakuDiffList[2] + "&gakubu_cd3=&gakka_cd3=&"
                    diffUniv1 += "univ_cd4=" + daigakuDiffList[3] + "&gakubu_cd4=&gakka_cd4="
                }
            }
            Common.openManabiIn("univcompare/result.html?$diffUniv1", this)
        }

    }

    /**
     * Shows the progress overlay and empties the list before the request; the response callback is
     * what hides the overlay again.
     */
    fun load() {
        findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.VISIBLE
        clearData()
        getDaigakuQueryResult()
    }

    /**
     * On success the callback sends the audience event, builds rows (appendData), computes top-ad
     * positions (setTopAds) and then updates the count and list (onDataLoaded). A failed request
     * or a status other than "success" only hides the list.
     */
    private val daigakuQueryResultInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get daigaku data failed")
                onLoadFailed()
                return
            }
            // A successful request is expected to carry searchResult; the !! throws if it does
            // not.
            searchResult = (base as DaigakuQuery).searchResult!!
            if (searchResult.status != "success") {
                Logger.e("get daigaku data failed")
                onLoadFailed()
                return
            }
            sendDaigakuAudienceOne(queryParams, searchResult)
            appendData(searchResult)
            setTopAds()
            onDataLoaded(searchResult)
        }
    }

    private fun getDaigakuQueryResult() {
        val cb = daigakuQueryResultInfo
        // DaigakuQuery reports back through daigakuQueryResultInfo.
        val c = DaigakuQuery(cb, this, queryParams)
        c.execute()
    }

    /**
     * No message is shown on failure; the list is hidden and the progress overlay removed.
     */
    fun onLoadFailed() {
        findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_daigaku_result_list).visibility = View.GONE
    }

    /**
     * Reads the count from the searchResult field, which holds the same object the callback passes
     * in, and stores it in the app context for other screens.
     */
    fun onDataLoaded(searchInfo: SearchResult) {
        appContext().daigakuQueryCount = searchResult.count
        findViewById<TextView>(R.id.tv_result_count).text = searchResult.count.toString()

        findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_daigaku_result_list).visibility = View.VISIBLE
        // Setting the adapter again makes the RecyclerView drop its current rows and bind them
        // anew, this time with the ad positions setTopAds just computed.
        findViewById<RecyclerView>(R.id.rv_daigaku_result_list).adapter = daigakuAdapter
    }

    /**
     * Rebuilds searchResultBk from the response, shows the sorted list, and in single-school mode
     * also fills the faculty list and the page-level bottom ads. The GA4 lists are reset first so
     * impressions for a new result set are sent again.
     */
    fun appendData(searchResultInfo: SearchResult) {
        daigakuGA4AdList = mutableListOf<GA4AdInfo>()
        daigakuGA4AdVisibleList = mutableListOf<GA4AdInfo>()
        val searchResultItemList = mutableListOf<DaigakuSearchResultItem>()
        searchResultBk.clear()

        if (searchResultInfo.result.isNotEmpty()) {
            searchResultInfo.result.forEachIndexed { _, univ ->
                val item = DaigakuSearchResultItem().apply {
                    this.univ = univ
                }
                searchResultItemList.add(item)

                searchResultBk.add(item)
            }
        }

        // Only a result of exactly one school switches modes.
        if (searchResult.result.size == 1) {
            mutiResultFlg = false
        }

        val sortSearchResultList = resortBySortKey(selectedSortKey)
        daigakuAdapter.setNewData(sortSearchResultList)

        // Single-school mode: result[0] drives the faculty list and the bottom ad cards placed
        // outside the RecyclerView.
        if (!mutiResultFlg) {//学部リストへ切替
            findViewById<RelativeLayout>(R.id.rl_gakubu_group).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_daigaku_gakubu_list).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_daigaku_gakubu_list).adapter = gakubuAdapter
            // Nested scrolling is off so the faculty list scrolls together with the outer layout.
            findViewById<RecyclerView>(R.id.rv_daigaku_gakubu_list).isNestedScrollingEnabled = false

            val gaAdInfo = GA4AdInfo()
            val gaAdInfoList = mutableListOf<AdInfoItem>()
            val gkubu = mutableListOf<GbResultItem>()
            if (!searchResult.result[0].gb.isNullOrEmpty()) {
                // Ads shown here are recorded against position 0, the only row in this mode.
                gaAdInfo.targetUnivPos = 0
                gaAdInfo.targetUnidId = searchResult.result[0].uc
                // Faculties with a null or blank gn are left out, and each kept entry carries the
                // school's uc for building its link.
                searchResult.result[0].gb.forEach { gb ->
                    if (gb.gn != null && gb.gn!!.isNotBlank()) {
                        val gbItem = GbResultItem().apply {
                            this.gb = gb
                            this.uc = searchResult.result[0].uc
                        }
                        gkubu.add(gbItem)
                    }
                }
            }

            if (gkubu.isNotEmpty()) {
                gakubuAdapter.setNewData(gkubu)
            } else {
                // With no faculties left, the list is emptied and its section hidden.
                gakubuAdapter.setNewData(null)
                findViewById<RelativeLayout>(R.id.rl_gakubu_group).visibility = View.GONE
            }

            val univ = searchResultInfo.result[0]

            val adBottomInfoDisList = mutableListOf<AdInfoItem>()//カード表示
            val adBottomInfoTaikenList = mutableListOf<AdInfoItem>()//カード表示

            // The first character of uc picks the ad category. "1" or "2" selects KOKKOUTG,
            // anything comparing at or above "3" as a string selects UNIVCMP, and "0" or an empty
            // code selects neither.
            val univCode = univ.uc?.substring(0, 1) ?: ""
            //国公立大学
            if (listOf("1", "2").contains(univCode)) {
                adBottomInfoDisList.addAll(
                    getAdBottomList(
                        AdBottomType.KOKKOUTG.value,
                        univ.adInfo.toList()
                    )
                )
            } else if (univCode >= "3") {
                adBottomInfoDisList.addAll(
                    getAdBottomList(
                        AdBottomType.UNIVCMP.value,
                        univ.adInfo.toList()
                    )
                )

            }
            //先輩体験記
            adBottomInfoTaikenList.addAll(
                getAdBottomList(
                    AdBottomType.TAIKENKI.value,
                    univ.adInfo.toList()
                )
            )

            // Both page-level ad groups are hidden first; only the ones with ads below are shown
            // again.
            findViewById<LinearLayout>(R.id.ll_ad_univ_bottom_all_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_ad_teikenkai_bottom_all_group).visibility =
                View.GONE

            if (adBottomInfoTaikenList.isNotEmpty()) {//先輩体験記
                findViewById<LinearLayout>(R.id.ll_ad_teikenkai_bottom_all_group).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_ad_teikenkai_bottom_all_group).removeAllViews()
                // Every TAIKENKI ad gets a card, and only the first card shows the section title
                // with the school name.
                adBottomInfoTaikenList.forEachIndexed { ad_pos, ad ->
                    val adDtailView =
                        View.inflate(this, R.layout.daigaku_ad_bottom_item, null)
                    if (ad_pos == 0) {//タイトル表示
                        adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).visibility =
                            View.VISIBLE
                        adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).text =
                            univ.un.toString() + "の先輩体験記"
                    } else {
                        adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).visibility =
                            View.GONE
                    }
                    adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_tt).text = ad.tt
                    adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_tx).text =
                        HtmlCompat.fromHtml(
                            ad.tx,
                            HtmlCompat.FROM_HTML_MODE_COMPACT
                        )
                    // The image is fetched only when im is non-blank, so a card without one keeps
                    // the layout's default image.
                    if (!ad.im.isNullOrBlank()) {
                        val iv =
                            adDtailView.findViewById<ImageView>(R.id.iv_ad_univ_bottom)
                        imageViewLoad(daigakuAdHost + ad.im, iv, this)
                    }
                    //クリックイベント
                    adDtailView.setOnClickListener {
                        // A card with a blank ln does nothing on tap; otherwise the click event is
                        // logged before the link opens.
                        if (ad.ln != null && ad.ln!!.isNotBlank()) {
                            sendGA4("select_item", ad)
                            onClickLink(daigakuAdHost + ad.ln)
                        }
                    }
                    findViewById<LinearLayout>(R.id.ll_ad_teikenkai_bottom_all_group).addView(
                        adDtailView
                    )
                    gaAdInfoList.add(ad)
                }

            }
            //大学広告
            if (adBottomInfoDisList.isNotEmpty()) {//大学向け広告
                findViewById<LinearLayout>(R.id.ll_ad_univ_bottom_all_group).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_ad_univ_bottom_all_group).removeAllViews()
                // Counts cards actually added. At most three school ads are shown, and later items
                // are inflated but returned from before being added.
                var ct = 0
                adBottomInfoDisList.forEachIndexed { _, ad ->
                    val adDtailView =
                        View.inflate(this, R.layout.daigaku_ad_bottom_item, null)
                    adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).visibility =
                        View.GONE
                    if (ct >= 3) return@forEachIndexed
                    // The first card carries the title: cp when present, otherwise a fixed phrase
                    // after the school name.
                    if (ct == 0) {
                        //kokkou:cp ,senmon:senmon_name
                        adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).visibility =
                            View.VISIBLE
                        if (ad.cp != null && ad.cp!!.isNotBlank()) {
                            adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).text =
                                ad.cp
                        } else {
                            adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).text =
                                univ.un.toString() + "の併願校といえば"
                        }

                    }
                    adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_tt).text = ad.tt
                    adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_tx).text =
                        HtmlCompat.fromHtml(
                            ad.tx,
                            HtmlCompat.FROM_HTML_MODE_COMPACT
                        )

                    if (!ad.im.isNullOrBlank()) {
                        val iv =
                            adDtailView.findViewById<ImageView>(R.id.iv_ad_univ_bottom)
                        imageViewLoad(daigakuAdHost + ad.im, iv, this)
                    }
                    //クリックイベント
                    adDtailView.setOnClickListener {
                        if (ad.ln != null && ad.ln!!.isNotBlank()) {
                            sendGA4("select_item", ad)
                            onClickLink(daigakuAdHost + ad.ln)
                        }
                    }
                    findViewById<LinearLayout>(R.id.ll_ad_univ_bottom_all_group).addView(adDtailView)
                    gaAdInfoList.add(ad)
                    ct++
                }
            }

            // A GA4 record is kept only when at least one card was shown.
            if (gaAdInfoList.isNotEmpty()) {
                gaAdInfo.ads = gaAdInfoList.toTypedArray()
                daigakuGA4AdList.add(gaAdInfo)
            }

            // With one school there is no scrolling to wait for, so impressions are sent right
            // away.
            if (daigakuGA4AdList.isNotEmpty()) {
                daigakuGA4AdList.forEach { ad ->
                    sendGA4SelectPromotion(ad)
                }
            }
        }
    }

    /**
     * Filters every ad zone by display period, then fills adTopPrList and adOtherList and the
     * top-block positions. adOtherList comes from the first zone that yields ads in this order:
     * SYOKUGYOUPICKUP when lc or op is set, GAKUMONPICKUP when kt is set, SUISENCP when st is set,
     * and OPENCAMPUSOPTION when pc is set and st is empty.
     */
    fun setTopAds() {
        val adResult = mutableListOf<Ads>()
        //インプレゾーン抽出
        searchResult.ad.forEach { iZone ->
            var adList = Ads()
            val adItemList = mutableListOf<AdInfoItem>()
            iZone.items.forEach { ad ->
                //表示期限チェック
                val sd = (ad.sd ?: -1).toString()
                // A missing sd becomes -1, which is never after today, and a missing ed becomes
                // 999999, which is above any six-digit yyyyMM value, so ads without bounds always
                // pass.
                val ed = (ad.ed ?: 999999).toString()
                if (isDuration(sd, ed)) {
                    adItemList.add(ad)
                }
            }
            // Zones whose items all fall outside their period are dropped entirely.
            if (adItemList.isNotEmpty()) {
                adList = Ads().apply {
                    this.type = iZone.type
                    this.items = adItemList.toTypedArray()
                }
                adResult.add(adList)
            }
        }
        adTopPrList = mutableListOf<AdInfoItem>()
        // All TOPPAGEPR zones feed the recommended list whatever the query.
        adResult.filter { it.type == AdTopType.TOPPAGEPR.value }.forEach { ad ->
            //一般推奨
            adTopPrList.addAll(ad.items)
        }
        adTopPrFlg = adTopPrList.isNotEmpty()

        adOtherList = mutableListOf<AdInfoItem>()
        //その他広告
        if (queryParams.lc.isNotEmpty() || queryParams.op.isNotEmpty()) {
            adResult.filter { it.type == AdTopType.SYOKUGYOUPICKUP.value }.forEach { ad ->
                //職業から検索
                adOtherList.addAll(ad.items)
            }
        }
        if (adOtherList.isEmpty()) {
            if (queryParams.kt.isNotEmpty()) {
                adResult.filter { it.type == AdTopType.GAKUMONPICKUP.value }.forEach { ad ->
                    //学問から検索
                    adOtherList.addAll(ad.items)
                }
            }
        }
        if (adOtherList.isEmpty()) {
            if (queryParams.st.isNotEmpty()) {
                adResult.filter { it.type == AdTopType.SUISENCP.value }.forEach { ad ->
                    adOtherList.addAll(ad.items)
                }
            }
        }

        if (adOtherList.isEmpty()) {
            if (queryParams.pc.isNotEmpty() && queryParams.st.isEmpty()) {//オープンキャンパス
                //オープンキャンパスから検索
                adResult.filter { it.type == AdTopType.OPENCAMPUSOPTION.value }.forEach { ad ->

                    adOtherList.addAll(ad.items)
                }
                // The open-campus flag is set only when that zone actually supplied ads.
                if (adOtherList.isNotEmpty()) {
                    adOpencampusFlg = true
                }
            }
        }
        //トップ広告の表示位置
        val maxAdNum = max(adTopPrList.size, adOtherList.size)
        // Position 0 is always added, so the first row is checked for a top block even when no ads
        // exist. With 41 results and ads available, positions 20 and 40 follow; with 20 or fewer
        // results only 0 is listed.
        univAdPosList.add(0)
        if (maxAdNum > 0 && searchResult.count > adShowStepNum) {
            for (i in adShowStepNum until searchResult.count step adShowStepNum) {
                univAdPosList.add(i)
            }
        }
    }

    /**
     * Maps a spinner key to the server's sort field and direction, then reloads from the server.
     * The same key is used again by resortBySortKey when the response arrives. Keys outside 0 to 4
     * leave queryParams as it was and still reload.
     */
    fun univSort(key: Int) {
        when (key) {
            0 -> {
                queryParams.sort = "default"
                queryParams.order = 1
            }
            1 -> {
                queryParams.sort = "hn"
                queryParams.order = 1
            }
            2 -> {
                queryParams.sort = "hn"
                queryParams.order = -1
            }
            3 -> {
                queryParams.sort = "pc"
                queryParams.order = 1
            }
            4 -> {
                queryParams.sort = "pc"
                queryParams.order = -1
            }
        }
        load()
    }

    /**
     * Returns a new sorted list built from searchResultBk; with one item or none the backup is
     * returned in its own order. Items with a blank uk are given the placeholder "ん" in place,
     * which the binder hides, so ties on uk compare real strings.
     */
    private fun resortBySortKey(key: Int): MutableList<DaigakuSearchResultItem> {
        val searchResultItemList = mutableListOf<DaigakuSearchResultItem>()
        if (searchResultBk.size > 1) {
            val searchResultItemListTmp = mutableListOf<DaigakuSearchResultItem>()
            searchResultBk.forEach { item ->
                if (item.univ!!.uk.isNullOrBlank()) {
                    item.univ!!.uk = "ん"
                }
                searchResultItemListTmp.add(item)
            }
            when (key) {
                1 -> {
                    // hn ascending with missing values last, then hx ascending (missing first) and
                    // uk.
                    searchResultItemList.addAll(searchResultItemListTmp.sortedWith(compareBy<DaigakuSearchResultItem, Int?>(nullsLast(naturalOrder())) { it.univ!!.hn }.thenBy { it.univ!!.hx }.thenBy { it.univ!!.uk }))
                }
                2 -> {
                    // compareByDescending treats null as the smallest value, so rows without hn or
                    // hx end up last in this order too.
                    searchResultItemList.addAll(searchResultItemListTmp.sortedWith(compareByDescending<DaigakuSearchResultItem> { it.univ!!.hn }.thenByDescending { it.univ!!.hx }.thenBy { it.univ!!.uk }))
                }
                3 -> {
                    // Ascending by pc, with null pc first, then by uk.
                    searchResultItemList.addAll(searchResultItemListTmp.sortedWith(compareBy<DaigakuSearchResultItem> { it.univ!!.pc }.thenBy { it.univ!!.uk }))
                }
                // pc 48 is rewritten to -1 on the shared item so it sorts after every real pc in
                // descending order. getPcLable shows the same label for 48 and -1, so the row text
                // does not change.
                4 -> {//全国は最後→ソート値を下エリアに設定
                    val searchResultItemListTmp2 = mutableListOf<DaigakuSearchResultItem>()
                    searchResultItemListTmp.forEach { item ->
                        if (item.univ!!.pc == 48) {
                            item.univ!!.pc = -1
                        }
                        searchResultItemListTmp2.add(item)
                    }
                    searchResultItemList.addAll(searchResultItemListTmp2.sortedWith(
                        compareByDescending<DaigakuSearchResultItem> { it.univ!!.pc }.thenBy { it.univ!!.uk }
                    ))
                }
                else -> {
                    // Keys 0, -1 and any other value sort by uc.
                    searchResultItemList.addAll(searchResultItemListTmp.sortedWith(compareBy<DaigakuSearchResultItem> { it.univ!!.uc }))
                }
            }
        } else {
            searchResultItemList.addAll(searchResultBk)
        }
        return searchResultItemList
    }

    private fun clearData() {
        // Passing null to setNewData empties the list.
        daigakuAdapter.setNewData(null)
    }

    /**
     * Binds one row: name, type, score range, links, compare toggle, top ad block and bottom ad
     * cards. It also records the ads shown for GA4. Called by the adapter's convert on every bind,
     * so everything set here must be set on both branches for recycled views.
     */
    fun bindDaigakuSearchResult(
        helper: BaseViewHolder,
        item: DaigakuSearchResultItem?
    ) {

        //基本情報
        val univ = item?.univ;
        helper.setText(R.id.tv_univ_name, univ?.un)
        // The sort placeholder is shown as an empty kana line.
        helper.setText(
            R.id.tv_univ_name_kana,
            if (univ?.uk == "ん") "" else univ?.uk
        )
        // Collects every ad shown on this row, keyed by its adapter position, for impression
        // logging.
        val adInfo = GA4AdInfo()
        val adInfoList = mutableListOf<AdInfoItem>()
        val univId = univ?.uc
        if (univ != null && univId != null) {
            adInfo.targetUnidId = univId
            adInfo.targetUnivPos = helper.adapterPosition
            // The arrow is hidden by default and shown only when the row's link below would open a
            // page: up "1" or "2" with a non-blank uc, or up passing isSenmon or isUnivCdSenmon.
            helper.getView<ImageView>(R.id.iv_daigaku_goto_arrow).visibility = View.GONE

            //矢印
            if (univ.up != null && univ.up!!.isNotBlank()) {
                // The first branch links to the school page under daigaku using uc; the senmon
                // branch links under senmon using up.
                if (listOf("1", "2").contains(univ.up) && univ.uc != null && univ.uc!!.isNotBlank()) {
                    //国公立
                    helper.getView<ImageView>(R.id.iv_daigaku_goto_arrow).visibility = View.VISIBLE
                } else {
                    if (isSenmon(univ.up) || isUnivCdSenmon(univ.up)) {
                        helper.getView<ImageView>(R.id.iv_daigaku_goto_arrow).visibility =
                            View.VISIBLE
                    }

                }
            }
            // Uses the same tests as the arrow so taps on rows without a shown arrow do nothing.
            helper.getView<RelativeLayout>(R.id.rl_univ_name_group).setOnClickListener {

                if (item?.univ != null && item.univ!!.up != null && item.univ!!.up!!.isNotBlank()) {
                    if (listOf("1", "2").contains(item.univ!!.up) && item.univ!!.uc != null && item.univ!!.uc!!.isNotBlank()) {
                        //国公立
                        GA.event("daigaku_search_result_univ_click")
                        onClickLink("${appContext().manabiHost}daigaku/school/${item?.univ!!.uc}/index.html")
                    } else {
                        if (isSenmon(item.univ!!.up) || isUnivCdSenmon(item.univ!!.up)) {
                            GA.event("daigaku_search_result_univ_click")
                            onClickLink("${appContext().manabiHost}senmon/school/${item?.univ!!.up}/index.html")

                        }
                    }

                }
            }
            //差分
            if (listOf("1", "2").contains(univ.up) && univ.uc != null && univ.uc!! >= "1000" && univ.uc!! < "7000") {

                // The compare toggle appears only for up "1" or "2" with uc between "1000"
                // inclusive and "7000" exclusive as strings; for example "6999" qualifies and
                // "7000" does not.
                helper.getView<LinearLayout>(R.id.ll_diff_group).visibility = View.VISIBLE
                //初期化
                if (daigakuDiffList.contains(univId)) {
                    // Three styles: 1 for a selected school, 2 disabled once four others are
                    // selected, and 0 available.
                    helper.getView<LinearLayout>(R.id.ll_diff_group).isEnabled = true
                    setDiffButtonStyle(
                        helper.getView<LinearLayout>(R.id.ll_diff_group),
                        helper.getView<ImageView>(R.id.iv_diff_icon),
                        helper.getView<TextView>(R.id.tv_diff_text),
                        1
                    )
                } else {
                    if (daigakuDiffList.size >= 4) {
                        helper.getView<LinearLayout>(R.id.ll_diff_group).isEnabled = false
                        setDiffButtonStyle(
                            helper.getView<LinearLayout>(R.id.ll_diff_group),
                            helper.getView<ImageView>(R.id.iv_diff_icon),
                            helper.getView<TextView>(R.id.tv_diff_text),
                            2
                        )
                    } else {
                        helper.getView<LinearLayout>(R.id.ll_diff_group).isEnabled = true
                        setDiffButtonStyle(
                            helper.getView<LinearLayout>(R.id.ll_diff_group),
                            helper.getView<ImageView>(R.id.iv_diff_icon),
                            helper.getView<TextView>(R.id.tv_diff_text),
                            0
                        )
                    }
                }
            } else {

                helper.getView<LinearLayout>(R.id.ll_diff_group).visibility = View.GONE
            }
            helper.getView<LinearLayout>(R.id.ll_diff_group).setOnClickListener {
                // univId is non-null inside this block, so each tap either removes or adds its
                // code. The whole list is then rebound from a fresh sort so other rows pick up the
                // new full or not-full state.
                findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility =
                    View.VISIBLE
                //選択された    設置すうは０−４
                if (daigakuDiffList.contains(univId)) {
                    univId?.let { daigakuDiffList.remove(it) }
                } else {
                    univId?.let { daigakuDiffList.add(it) }
                }

                val sortSearchResultList = resortBySortKey(selectedSortKey)
                daigakuAdapter.setNewData(sortSearchResultList)
                if (daigakuDiffList.isNotEmpty()) {
                    findViewById<RelativeLayout>(R.id.rl_diff_button_group).visibility =
                        View.VISIBLE;
                    // Shows the count out of the maximum of four, for example 2 of 4.
                    findViewById<TextView>(R.id.tv_diff_start).text =
                        "比較する（${daigakuDiffList.size}/4）"
                } else {
                    findViewById<RelativeLayout>(R.id.rl_diff_button_group).visibility =
                        View.GONE;
                }
                findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
                diffClickFlg = true
            }
        }

        if (univ?.pc != null) {
            // Type text is the sk label, then the pc label when pc exists; unknown codes give
            // empty labels.
            helper.setText(R.id.tv_univ_type, getSkLable(univ?.sk) + " / " + getPcLable(univ?.pc))
        } else {
            helper.setText(R.id.tv_univ_type, getSkLable(univ?.sk))
        }
        //偏差値
        if (!(univ?.hn == null && univ?.hx == null && univ?.gx == null && univ?.gn == null)) {
            // The score line is shown when any of hn, hx, gx or gn is present. hn 50 and hx 55
            // give "50～55", while equal values give a single number. gx and gn are turned into
            // master labels and joined the same way.
            helper.setVisible(R.id.tv_univ_gtz, true)

            // Declared as Any? so it can hold the bare hn number or the range string.
            var hn_hx_str: Any? = univ?.hn ?: ""//変数宣言
            var gx_gn_str: Any? = getGtz(univ?.gn)
            if (univ?.hn != univ?.hx) {
                hn_hx_str = "${univ?.hn ?: ""}～${univ?.hx ?: ""}"
            }
            if (getGtz(univ?.gx) != getGtz(univ?.gn)) {
                gx_gn_str = getGtz(univ?.gx) + '～' + getGtz(univ?.gn)
            }
            helper.setText(R.id.tv_univ_gtz, " $hn_hx_str／$gx_gn_str ")
        } else {
            helper.setVisible(R.id.tv_univ_gtz, false)
        }

        //リンク項目
        if (univ?.pf != null) {
            // A non-zero pf shows the brochure button, which starts getShiryoList with this
            // school's uc; zero or null hides it.
            if (univ.pf != 0) {
                helper.setGone(R.id.rl_doucument_group, true)
                helper.setVisible(R.id.rl_doucument_group, true)
                helper.getView<RelativeLayout>(R.id.rl_doucument_group).setOnClickListener {
                    GA.event("daigaku_search_result_order_click")
                    getShiryoList(univ.uc)
                }
            } else {
                helper.setGone(R.id.rl_doucument_group, false)
            }
        } else {
            helper.setGone(R.id.rl_doucument_group, false)
        }
        // Top block content for this row; stays empty unless the position is listed in
        // univAdPosList.
        var topAdList = mutableListOf<AdInfoItem>()
        //広告系
        val adPos = helper.adapterPosition
        // Index from which cards show the PR label. -1 labels every card, 1 leaves only the first
        // card unlabelled, and 2 leaves the first two unlabelled.
        var prSize = -1
        //TOP広告
        if (univAdPosList.contains(adPos)) {
            //有効期限有効かつ指定数
            var adlist = getRpHitAd(adOtherList)
            // In open-campus mode only ads whose uc is below "5000" as a string stay; if none do,
            // no other ad is used.
            if (adOpencampusFlg) {//オープンキャンパス大学掲載フラグ
                var adPrList = mutableListOf<AdInfoItem>()
                adlist.forEach { ad ->
                    if (ad.uc.compareTo("5000") < 0) {
                        //5000未満
                        adPrList.add(ad)
                    }
                }
                adlist = if (adPrList.isNotEmpty()) {
                    adPrList
                } else {
                    emptyList()
                }
            }
            // Slot 0 goes to the first other ad that passed the weighted draw.
            if (adlist.isNotEmpty()) {
                topAdList.add(adlist[0])
            }

            // With recommended ads, two recommended hits fill the rest. Failing that, a second
            // other ad plus one recommended hit are used, with prSize 2; otherwise a single
            // recommended hit. For example, one other hit and three recommended hits give [other,
            // rec, rec] with prSize 1.
            if (adTopPrList.isNotEmpty()) {
                prSize = if (topAdList.isNotEmpty()) 1 else 0
                val adPrList = getRpHitAd(adTopPrList)
                val adListSize = adPrList.size
                if (adListSize >= topAdPrListSize) {//数需足りた
                    for (index in 0 until topAdPrListSize) {
                        topAdList.add(adPrList[index])
                    }
                } else if (adlist.size > 1) {
                    topAdList.add(adlist[1])
                    if (adPrList.isNotEmpty()) {
                        topAdList.add(adPrList[0])
                    }
                    prSize = 2
                } else if (adPrList.isNotEmpty()) {
                    topAdList.add(adPrList[0])
                }
            } else {
                // Without recommended ads the block holds up to two other ads, all labelled PR
                // since prSize stays -1.
                if (adlist.size > 1) {
                    topAdList.add(adlist[1])
                }
            }
        }

        //TOP
        if (topAdListBk.size <= adPos) {
            // The first list computed for this position is cached.
            topAdListBk.add(topAdList)
        }

        if (topAdList.isNotEmpty()) {
            // After a compare action the cached list replaces the new draw, so the ads on screen
            // stay the same while the user toggles.
            if (diffClickFlg) {
                topAdList = mutableListOf<AdInfoItem>()
                topAdList.addAll(topAdListBk[adPos])
            }


            helper.setGone(R.id.ll_ad_univ_top_all_group, true)
            helper.getView<LinearLayout>(R.id.ll_ad_univ_top_all_group).removeAllViews()
            topAdList.forEachIndexed { idx, ad ->
                val adDtailView = View.inflate(this, R.layout.daigaku_ad_top_item, null)

                // Only the first card carries the block heading.
                if (idx == 0) {//あなたの検索条件でオススメの大学
                    adDtailView.findViewById<TextView>(R.id.tv_top_ad_title).visibility =
                        View.VISIBLE
                    adDtailView.findViewById<TextView>(R.id.tv_top_ad_title).text =
                        "あなたの検索条件でオススメの大学"
                } else {
                    adDtailView.findViewById<TextView>(R.id.tv_top_ad_title).visibility =
                        View.GONE
                }
                if (prSize <= idx) {
                    adDtailView.findViewById<TextView>(R.id.tv_pr_label).visibility = View.VISIBLE
                } else {
                    adDtailView.findViewById<TextView>(R.id.tv_pr_label).visibility = View.GONE
                }
                adDtailView.findViewById<TextView>(R.id.tv_sub_ad_univ_name).text = ad.tt
                adDtailView.findViewById<TextView>(R.id.tv_sub_top_pr).text = ad.tx
                if (!ad.im.isNullOrBlank()) {
                    val iv = adDtailView.findViewById<ImageView>(R.id.iv_sub_top_ad_univ)
                    imageViewLoad(daigakuAdHost + ad.im, iv, this)
                }
                adDtailView.findViewById<LinearLayout>(R.id.ll_sub_top_ad_univ_group)
                    .setOnClickListener {
                        if (ad.ln != null && ad.ln!!.isNotBlank()) {
                            // The click event is logged only when the row has a uc; the link opens
                            // either way.
                            if (item?.univ?.uc != null) {

                                sendGA4("select_item", ad)
                            }
                            onClickLink(daigakuAdHost + ad.ln)
                        }
                    }
                helper.getView<LinearLayout>(R.id.ll_ad_univ_top_all_group).addView(adDtailView)
                adInfoList.add(ad)
            }
        } else {
            helper.setGone(R.id.ll_ad_univ_top_all_group, false)
        }

        //全体広告抽出
        var currentAdList = mutableListOf<AdInfoItem>()
        // Same category rule as appendData: a first character of "1" or "2" gives KOKKOUTG, "3"
        // and above gives UNIVCMP. The !! calls throw if the item, its univ or its adInfo is null.
        val univCode = item?.univ?.uc?.substring(0, 1) ?: ""
        //国公立大学
        if (listOf("1", "2").contains(univCode)) {
            currentAdList.addAll(
                getAdBottomList(
                    AdBottomType.KOKKOUTG.value,
                    item!!.univ!!.adInfo!!.toList()
                )
            )
        } else if (univCode >= "3") {
            currentAdList.addAll(
                getAdBottomList(
                    AdBottomType.UNIVCMP.value,
                    item!!.univ!!.adInfo!!.toList()
                )
            )

        }
        var adBottomInfoTaikenList = mutableListOf<AdInfoItem>()
        //先輩体験記

        adBottomInfoTaikenList.addAll(
            getAdBottomList(
                AdBottomType.TAIKENKI.value,
                item!!.univ!!.adInfo!!.toList()
            )
        )

        // Cached per position like the top block, and reused while diffClickFlg is true.
        if (bottomAdListBk.size <= adPos) {
            bottomAdListBk.add(currentAdList)
        }
        if (diffClickFlg) {
            currentAdList = mutableListOf<AdInfoItem>()
            currentAdList.addAll(bottomAdListBk[adPos])
        }
        helper.setGone(R.id.ll_ad_univ_bottom_all_group, false)
        helper.setGone(R.id.ll_ad_teikenkai_bottom_all_group, false)
        // Only the first qualifying ad is shown, and only in multi-result mode, since single mode
        // shows its own cards outside the list.
        if (currentAdList.isNotEmpty() && mutiResultFlg == true) {//大学向け広告

            helper.setGone(R.id.ll_ad_univ_bottom_all_group, true)
            helper.getView<LinearLayout>(R.id.ll_ad_univ_bottom_all_group).removeAllViews()
            val adDtailView = View.inflate(this, R.layout.daigaku_ad_bottom_item, null)
            //kokkou:cp ,senmon:senmon_name
            val ad = currentAdList[0]

            if (ad.cp != null && ad.cp!!.isNotBlank()) {
                adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).text = ad.cp
            } else {
                adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).text =
                    univ!!.un.toString() + "の併願校といえば"
            }
            adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_tt).text = ad.tt
            adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_tx).text =
                HtmlCompat.fromHtml(
                    ad.tx,
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )


            if (!ad.im.isNullOrBlank()) {
                val iv = adDtailView.findViewById<ImageView>(R.id.iv_ad_univ_bottom)
                imageViewLoad(daigakuAdHost + ad.im, iv, this)
            }
            //クリックイベント
            adDtailView.setOnClickListener {
                if (ad.ln != null && ad.ln!!.isNotBlank()) {
                    sendGA4("select_item", ad)
                    onClickLink(daigakuAdHost + ad.ln)
                }
            }
            helper.getView<LinearLayout>(R.id.ll_ad_univ_bottom_all_group).addView(adDtailView)
            adInfoList.add(ad)
        }

        // Shows only the first TAIKENKI ad, again only in multi-result mode.
        if (adBottomInfoTaikenList.isNotEmpty() && mutiResultFlg == true) {//先輩体験記
            helper.setGone(R.id.ll_ad_teikenkai_bottom_all_group, true)
            helper.getView<LinearLayout>(R.id.ll_ad_teikenkai_bottom_all_group).removeAllViews()
            val adDtailView = View.inflate(this, R.layout.daigaku_ad_bottom_item, null)
            adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_title).text =
                univ!!.un.toString() + "の先輩体験記"
            adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_tt).text =
                adBottomInfoTaikenList[0].tt
            adDtailView.findViewById<TextView>(R.id.tv_ad_univ_bottom_tx).text =
                HtmlCompat.fromHtml(
                    adBottomInfoTaikenList[0].tx,
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            if (!adBottomInfoTaikenList[0].im.isNullOrBlank()) {
                val iv = adDtailView.findViewById<ImageView>(R.id.iv_ad_univ_bottom)
                imageViewLoad(daigakuAdHost + adBottomInfoTaikenList[0].im, iv, this)
            }
            //クリックイベント

            adDtailView.setOnClickListener {
                if (adBottomInfoTaikenList[0].ln != null && adBottomInfoTaikenList[0].ln!!.isNotBlank()) {
                    sendGA4("select_item", adBottomInfoTaikenList[0])
                    onClickLink(daigakuAdHost + adBottomInfoTaikenList[0].ln)
                }
            }
            helper.getView<LinearLayout>(R.id.ll_ad_teikenkai_bottom_all_group)
                .addView(adDtailView)
            adInfoList.add(adBottomInfoTaikenList[0])
        }

        //Webリンクボタン　リンク先：adUrl なければ bbcUrl
        val webUrl =
            item.univ?.webapply?.bbcUrl
        val adUrl =
            item.univ?.webapply?.adUrl
        // adUrl wins when it is non-blank; otherwise bbcUrl is used, and the button is hidden when
        // neither is set.
        var url = if (adUrl.isNullOrBlank()) webUrl else adUrl
        if (url != null && url.isNotBlank()) {
            helper.setGone(R.id.rl_web_group, true)
            helper.setVisible(R.id.rl_web_group, true)
            helper.getView<RelativeLayout>(R.id.rl_web_group).setOnClickListener {
                onClickLink(url!!)
            }
        } else {
            helper.setGone(R.id.rl_web_group, false)
        }
        // Each bind that shows ads adds a record, so a row bound twice has two records with the
        // same position.
        if (adInfoList.isNotEmpty()) {
            adInfo.ads = adInfoList.toTypedArray()

            daigakuGA4AdList.add(adInfo)
        }

        // In single mode impressions are sent from here; in multi mode they wait for the scroll
        // listener.
        if (daigakuGA4AdList.isNotEmpty() && mutiResultFlg == false) {
            daigakuGA4AdList.forEach { ad ->
                sendGA4SelectPromotion(ad)
            }
        }
    }

    /**
     * Returns the label of the first settiKbn entry whose value parses to sk, or an empty string
     * for null or no match. toInt throws if a master value is not numeric.
     */
    private fun getSkLable(sk: Int?): String {
        var lable = ""
        if (sk == null) return lable

        val list = masterData.settiKbn.filter { item -> item.value.toInt() == sk }
        if (list.isNotEmpty()) {
            lable = list[0].label
        }
        return lable
    }

    /**
     * -1 and 48 map to the same fixed label. Otherwise areas are searched in order and the first
     * item whose value equals pc wins; no match gives an empty string.
     */
    private fun getPcLable(pc: Int?): String {
        var lable = ""
        if (pc == null) return lable

        if (pc == -1 || pc == 48) {
            lable = "その他"
        } else {
            for (zone in masterData.area) {
                val list = zone.items.filter { item -> item.value.toInt() == pc }
                if (list.isNotEmpty()) {
                    lable = list[0].label
                    break
                }
            }
        }
        return lable
    }

    /**
     * Same lookup as getSkLable against the gtz master list.
     */
    private fun getGtz(gtz: Int?): String {
        var lable = ""
        if (gtz == null) return lable

        val list = masterData.gtz.filter { item -> item.value.toInt() == gtz }
        if (list.isNotEmpty()) {
            lable = list[0].label
        }
        return lable
    }

    /**
     * Bounds and today are compared as yyyyMM integers, inclusive at both ends. A blank start
     * becomes -1 and a blank end 999999, so a missing bound never excludes an ad; non-numeric
     * bounds throw from toInt.
     */
    private fun isDuration(start: String?, end: String?): Boolean {

        val sd = if (start.isNullOrBlank()) -1 else start.toInt()//表示開始
        val ed = if (end.isNullOrBlank()) 999999 else end.toInt()//表示終了

        //まずは年月をyyyyMM形式の文字列で取得
        val date = Date()
        val simpleDate = SimpleDateFormat("yyyyMM", Locale.JAPAN)
        val dateStr = simpleDate.format(date);
        val today = dateStr.toInt()

        return sd <= today && today <= ed
    }

    /**
     * Loads the image as a bitmap resized to fit 210 by 140, cached on disk for both source and
     * result, without animation. The target sets the bitmap directly, so a null result clears the
     * view.
     */
    private fun imageViewLoad(imgurl: String, iv: ImageView, context: Context) {
        val glideUrl = GlideUrl(
            imgurl,
            LazyHeaders.Builder().build()
        )

        Glide.with(context)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .load(glideUrl)
            .override(210, 140)
            .fitCenter()
            .dontAnimate()
            .into(object : BitmapImageViewTarget(iv) {
                override fun setResource(resource: Bitmap?) {
                    iv.setImageBitmap(resource)
                }
            })
    }


    /**
     * Every link on this screen, ads included, goes through Common.openURL.
     */
    fun onClickLink(url: String) {
        Common.openURL(url, this)
    }

    /**
     * Resets comparison state and the ad caches, and builds the sort dropdown. The dropdown
     * highlights the current key in a fixed blue with a check icon.
     */
    private fun initUnivSortSpinner() {
        //初期化
        diffClickFlg = false
        topAdListBk = mutableListOf()
        bottomAdListBk = mutableListOf()
        daigakuDiffList = mutableListOf<String>()//差分

        findViewById<RelativeLayout>(R.id.rl_diff_button_group).visibility = View.GONE
        val univSortAdapter =
            object : BaseAdapter() {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    var key = univSortKeyList[position]
                    // A new view is inflated for every call, since only five entries exist.
                    val view =
                        layoutInflater.inflate(R.layout.daigaku_sort_key_item, parent, false)
                    view.findViewById<TextView>(R.id.tv_sort_key).text = key
                    if (selectedSortKey == position) {
                        view.findViewById<TextView>(R.id.tv_sort_key).setTextColor(Color.parseColor("#0091d7"));
                        view.findViewById<ImageView>(R.id.iv_selected_key).visibility = View.VISIBLE
                    } else {
                        view.findViewById<TextView>(R.id.tv_sort_key).setTextColor(ContextCompat.getColor(this@DaigakuSearchResultActivity, R.color.colorText));
                        view.findViewById<ImageView>(R.id.iv_selected_key).visibility =
                            View.INVISIBLE
                    }

                    return view
                }

                override fun getItem(position: Int): Any {
                    return univSortKeyList[position]

                }

                override fun getCount(): Int {
                    return univSortKeyList.size
                }

                override fun getItemId(position: Int): Long {
                    return position.toLong()
                }
            }
        findViewById<Spinner>(R.id.sp_univ_sort)?.adapter = univSortAdapter

        findViewById<Spinner>(R.id.sp_univ_sort)
            ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Any selection clears the comparison and the ad caches. The first callback, which
            // comes from the spinner's initial selection, only moves the key from -1 to 0. Later
            // ones update the label, reload with the new sort, then recompute the top-ad lists.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                //初期化
                diffClickFlg = false
                topAdListBk = mutableListOf()
                bottomAdListBk = mutableListOf()
                daigakuDiffList = mutableListOf<String>()//差分
                findViewById<RelativeLayout>(R.id.rl_diff_button_group).visibility = View.GONE

                if (selectedSortKey == -1) {
                    selectedSortKey = 0
                } else {
                    val selectText = p0?.selectedItem as String
                    findViewById<TextView>(R.id.tv_univ_sort).text = selectText
                    selectedSortKey = position
                    univSort(selectedSortKey)
                    //トップ広告
                    setTopAds()

                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
        // On each touch, reflection sets AdapterView's private mOldSelectedPosition to -1, so
        // picking the current entry again still fires onItemSelected. A failure is only printed,
        // and returning false lets the spinner handle the touch as usual.
        findViewById<Spinner>(R.id.sp_univ_sort)
            ?.setOnTouchListener { _, _ ->
                //同じ項目を選び直しても選択イベントが発生するようにする
                try {
                    val metrics = AdapterView::class.java.getDeclaredField("mOldSelectedPosition")
                    metrics.isAccessible = true
                    metrics.setInt(findViewById<Spinner>(R.id.sp_univ_sort), -1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                false

            }
    }

    /**
     * Keeps ads whose cs contains the type, ignoring case, and whose sd and ed period includes the
     * current month. Those then pass the weighted random draw in getRpHitAd, so repeated calls can
     * return different ads.
     */
    private fun getAdBottomList(type: String, adInfoList: List<AdInfoItem>): List<AdInfoItem> {
        val adList = mutableListOf<AdInfoItem>()
        if (adInfoList.isNotEmpty()) {
            adInfoList.forEach { ad ->
                if (ad.cs.contains(type, true) && isDuration(ad.sd, ad.ed)) {
                    adList.add(ad)
                }
            }
        }
        return getRpHitAd(adList)
    }


    // 大学カード表示
    private var daigakuAdapter =
        object : BaseMultiItemQuickAdapter<DaigakuSearchResultItem, BaseViewHolder>(null) {
            init {
                addItemType(DaigakuSearchItemType.Univ.value, R.layout.daigaku_result_univ_item)
            }

            // Each bind delegates to bindDaigakuSearchResult, then registers the name group as a
            // child click view for onClickUnivItemChildListener.
            override fun convert(helper: BaseViewHolder, item: DaigakuSearchResultItem?) {

                bindDaigakuSearchResult(helper, item)
                helper.addOnClickListener(R.id.rl_univ_name_group)
            }
        }


    /**
     * Faculty list for single-school mode, using one item type 0.
     */
    private var gakubuAdapter =
        object : BaseMultiItemQuickAdapter<GbResultItem, BaseViewHolder>(null) {
            init {
                addItemType(0, R.layout.daigaku_univ_gakubu_item)
            }

            override fun convert(helper: BaseViewHolder, item: GbResultItem?) {
                //基本情報
                helper.setText(
                    R.id.tv_univ_gakubu,
                    item?.gb?.gn
                )

                // Only faculties with gp 1 get the move icon and a link. A one-character gc is
                // zero-padded, so gc "3" opens page 03 of that school's faculty pages.
                if (item?.gb?.gp == 1) {
                    helper.setVisible(R.id.fl_gakubu_move_icon, true)
                    helper.getView<RelativeLayout>(R.id.rl_gakubu_group).setOnClickListener {
                        val gkubuC = item.gb?.gc ?: ""
                        val url =
                            "${appContext().manabiHost}daigaku/school/${item.uc}/gakubu/gakubudt/${if (gkubuC.length == 1) "0$gkubuC" else gkubuC}.html"
                        onClickLink(url)
                    }
                } else {
                    helper.setVisible(R.id.fl_gakubu_move_icon, false)
                }
            }
        }

    private val itemVisibleListener =
        object : ListViewItemVisibleListenerHelper.OnScrollStatusListener {
            // Sends impressions for every recorded row whose position just entered the viewport
            // and which holds ads; sendGA4SelectPromotion skips records already sent.
            override fun onSelectEnterPosition(postion: Int) {

                Logger.d("Enter：${postion}")

                if (daigakuGA4AdList.isNotEmpty()) {
                    daigakuGA4AdList.forEach { ad ->
                        if (ad.targetUnivPos == postion && ad.ads.isNotEmpty()) {
                            sendGA4SelectPromotion(ad)
                        }
                    }
                }

            }

            override fun onSelectExitPosition(postion: Int) {
            }


        }

    private var onClickUnivItemChildListener =
        BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            Logger.d(view.id)
            // Positions without an item are ignored.
            val item = daigakuAdapter.getItem(position) ?: return@OnItemChildClickListener
            when (view.id) {
                R.id.rl_univ_name_group -> {
                    //大学
                    if (!item.univ?.up.isNullOrBlank()) {
                        if (listOf("1", "2").contains(item.univ?.up) && !item.univ?.uc.isNullOrBlank()) {
                            //国公立
                            GA.event("daigaku_search_result_univ_click")
                            onClickLink("${appContext().manabiHost}daigaku/school/${item.univ?.uc}/index.html")
                        } else {
                            if (isSenmon(item.univ!!.up) || isUnivCdSenmon(item.univ!!.up)) {
                                GA.event("daigaku_search_result_univ_click")
                                onClickLink("${appContext().manabiHost}senmon/school/${item.univ?.up}/index.html")
                            }
                        }
                    }
                }
            }
        }

    /****************************↓資料取り寄せ↓****************************************************************************/
    private val respDaigakuShiyoXml = object : RequestCallback {
        // A network failure shows the error dialog, which closes the screen; otherwise the
        // brochure list is checked before anything is added.
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get daigaku shiryo xml info failed")
                netError()
                return
            }
            val resp = base as DaigakuRequestShiryou
            val shiryos = resp.shiryos
            val univCode = resp.univCode
            checkShiroResult(shiryos, univCode)
        }
    }
    private val respAddDaigakuShiyoCar = object : RequestCallback {
        // Passes the returned status and school code on to checkAddShiryoResult.
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("daigaku add shiryo to car failed")
                netError()
                return
            }
            val resp = base as DaigakuSendShiryou
            val status = resp.status
            val univCode = resp.univCode
            checkAddShiryoResult(status, univCode)
        }
    }

    /**
     * The progress overlay stays until one of the later steps or dialogs hides it.
     */
    private fun getShiryoList(univCode: String) {
        findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.VISIBLE
        DaigakuRequestShiryou(respDaigakuShiyoXml, this, univCode).execute()
    }

    /**
     * Checks the brochure list against two cookies of "_"-joined entries, one for regular schools
     * and one for senmon schools. Any of the messages below blocks the add and shows a dialog; an
     * empty message goes on to addShiryoCar.
     */
    private fun checkShiroResult(shiryos: Shiryos, univCode: String) {
        val cookieHosen = WebCookie.getCookie("manabi-shiryolist")
        // Splitting an empty cookie gives one empty entry, so each empty cookie still counts as 1
        // toward the limit.
        val lstHosen = cookieHosen.split("_")
        val cookieSenmon = WebCookie.getCookie("manabi-sg-shiryolist")
        val lstSenmon = cookieSenmon.split("_")
        val senmon = isSenmon(univCode)

        // Checks run in order: system error, then an empty status or list, then the total limit,
        // then a brochure already present in the matching cookie.
        val isNet = shiryos.status == "SYSTEMERROR"
        val message = if (isNet) {
            val msg = "パンフ・願書取り寄せデータが取得できませんでした。\nお手数をおかけしますが、再度お試しください。"
            msg
        } else if (shiryos.status.isNullOrBlank() || shiryos.shiryoList.isEmpty()) {
            "パンフ・願書取り寄せリストに追加できませんでした。\n該当のパンフ・願書がありません。"
        } else if (shiryos.shiryoList.size + lstHosen.size + lstSenmon.size > 100) {
            "取り寄せ可能な数を超えています。\nお手数をおかけしますが、大学を指定し直して、再度お試しください。"

        } else if (senmon && shiryos.shiryoList.any {
                // Entries are matched as the text "school code|brochure code" anywhere in the
                // cookie string.
                cookieSenmon.contains("${shiryos.univCode}|${it.shiryoCode}")
            }) {
            "パンフ・願書はすでに取り寄せリストに追加済みです。"
        } else if (!senmon && shiryos.shiryoList.any {
                cookieHosen.contains("${shiryos.univCode}|${it.shiryoCode}")
            }) {
            "パンフ・願書はすでに取り寄せリストに追加済みです。"
        } else {
            ""
        }
        if (message.isNotBlank()) {
            findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
            AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                }.create().show()
        } else {
            addShiryoCar(shiryos, univCode)
        }
    }

    /**
     * Joins each brochure as "school code,brochure code" with "_" between entries. Codes A and B
     * under school U become "U,A_U,B". An empty list sends nothing.
     */
    private fun addShiryoCar(shiryos: Shiryos, univCode: String) {
        if (shiryos.shiryoList.isNotEmpty()) {
            //shiryoCd:大学コード,資料コード  punct:_
            findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.VISIBLE
            var punct = "";
            for (i in 0 until shiryos.shiryoList.size) {
                punct = punct + if (i != shiryos.shiryoList.size - 1)
                    shiryos.univCode + "," + shiryos.shiryoList[i].shiryoCode + "_"
                else
                    shiryos.univCode + "," + shiryos.shiryoList[i].shiryoCode
            }
            DaigakuSendShiryou(respAddDaigakuShiyoCar, this, punct, univCode).execute()
        }
    }

    /**
     * "2" means the list is full, and "", "1", "9" and "SYSTEMERROR" are failures; both show a
     * dialog. "0" is success: a logged-in user without an SNS provider logs in again to refresh
     * the list cookie, and anyone else goes straight to the cart page. Any other status does
     * nothing.
     */
    fun checkAddShiryoResult(status: String, univCode: String) {
        val message: String
        when (status) {
            "2" -> {
                findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
                message =
                    "パンフ・願書取り寄せリストに追加できませんでした。\n取り寄せ可能な数を超えています。お申し込み手続きを行うか、取り寄せリスト画面で削除してください。"
                AlertDialog.Builder(this)
                    .setTitle("確認")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ -> }.create().show()
            }
            "0" -> {
                if (Common.isLogin() && appContext().snsProviderId.isBlank()) {
                    refreshManabiShiryoList(univCode)
                } else {
                    Common.openManabiIn("shiryo/gutapp/s/crt/cartContents.do", this)
                    findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
                }
            }
            "", "1", "9", "SYSTEMERROR" -> {
                findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
                message =
                    "パンフ・願書取り寄せリストに追加できませんでした。\nお手数をおかけしますが、再度お試しください。"
                AlertDialog.Builder(this)
                    .setTitle("確認")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ -> }.create().show()
            }
            else -> {
            }
        }
    }

    /**
     * Logs in again with the stored id and password; the response goes to handleSuccess or
     * handleFailed.
     */
    private fun refreshManabiShiryoList(univCode: String) {
        val id = appStorage().getLoginId()
        val pass = appStorage().loadPassword()
        RequestLogin(object : RequestCallback {
            override fun response(base: BaseRequest) {
                if (base.success) {
                    handleSuccess(base as RequestLogin, univCode)
                } else {
                    handleFailed(base as RequestLogin)
                }
            }
        }, id, pass, this).execute()
    }

    /**
     * Copies only the list cookie that matches the school's kind into the WebView cookie store,
     * flushes it to storage, then opens the cart page. The copy runs before the page opens so the
     * page can read the updated cookie.
     */
    fun handleSuccess(
        req: RequestLogin,
        univCode: String
    ) {
        findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
        // Cookie更新
        val c = CookieManager.getInstance()
        c.setAcceptCookie(true)

        val cookieF = req.cookieHandler
        val cookieStoreF = cookieF.cookieStore
        for (cook in cookieStoreF) {
            if (!isSenmon(univCode)) {
                if (cook.name == "manabi-shiryolist") {
                    c.setCookie(
                        "portal.example",
                        cook.name + "=" + cook.value + "; domain=portal.example; path=/"
                    )
                }
            } else {
                if (cook.name == "manabi-sg-shiryolist") {
                    c.setCookie(
                        "portal.example",
                        cook.name + "=" + cook.value + "; domain=portal.example; path=/"
                    )
                }
            }

        }
        c.flush()

        Common.openManabiIn("shiryo/gutapp/s/crt/cartContents.do", this)
    }

    fun handleFailed(
        req: RequestLogin
    ) {
        findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
        // Each known failure reason gets its own message and title; any other reason gets a
        // generic login-failure alert.
        when (req.failedReason) {
            FailedReason.NetError -> {
                Common.alert(this, "ネットワーク環境をご確認の上、もう一度お試しください", "通信エラー")
            }
            FailedReason.NotMatch -> {
                Common.alert(
                    this,
                    "利用開始手続きが完了していないか、ログインIDまたはパスワードが正しくありません。\n\nご確認のうえ、もう一度お試しください",
                    "ログイン失敗"
                )
            }
            FailedReason.AccountLock -> {
                Common.alert(
                    this,
                    "アカウントがロックされています。２４時間後に再度お試してください。",
                    "アカウントロック"
                )
            }
            else -> {
                Common.alert(this, "ログイン失敗")
            }
        }
    }

    /**
     * Pressing OK closes the screen, since the data needed here could not be fetched.
     */
    fun netError() {
        findViewById<FrameLayout>(R.id.daigaku_result_progress_bar).visibility = View.GONE
        AlertDialog.Builder(this)
            .setTitle("通信エラー")
            .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ ->
                finish()
            }.create().show()
    }

    //数需で抽出
    fun getRpHitAd(adList: List<AdInfoItem>): List<AdInfoItem> {
        // Keeps ads whose rp is non-blank and positive, capping rp at 100. Each kept ad then gets
        // one independent draw, and the hits come back in random order. toInt throws on a
        // non-numeric rp.
        var adHitList = mutableListOf<AdInfoItem>()
        var adCandList = mutableListOf<AdInfoItem>()
        adList.forEach { ad ->
            //重み付け
            if (!ad.rp.isNullOrBlank() && ad.rp.toInt() > 0) {
                adCandList.add(ad)
            }
        }
        if (adCandList.isNotEmpty()) {

            for (index in adCandList.indices) {
                var rp = adCandList[index].rp.toInt()
                rp = if (rp <= 100) rp else 100
                if (isRpHit(100, rp))
                    adHitList.add(adCandList[index])
            }
        }
        return adHitList.shuffled()
    }

    private fun isRpHit(rpMax: Int, rp: Int): Boolean {
        // floor(random × 101) is a whole number from 0 to 100, so an ad with rp hits with chance
        // (rp + 1) / 101. For example rp 100 always hits and rp 50 hits 51 times in 101.
        return floor(Math.random() * (rpMax + 1)) <= rp
    }


    /**
     * Styles the compare toggle: 0 available (light background, add icon), 1 selected (strong
     * blue, check icon, white text), 2 disabled (grey with a tinted icon). Other values change
     * nothing.
     */
    private fun setDiffButtonStyle(
        group: LinearLayout,
        imageView: ImageView,
        textView: TextView,
        flg: Int = 0
    ) {
        when (flg) {
            0 -> {//ボタン有効
                group.setBackgroundColor(Color.parseColor("#F0FCFF"))
                imageView.background = resources.getDrawable(R.drawable.ic_baseline_add_24)
                imageView.clearColorFilter()
                textView.setTextColor(Color.parseColor("#079DDC"))
            }
            1 -> {//選択済み
                group.setBackgroundColor(Color.parseColor("#54C7FF"))
                imageView.background = resources.getDrawable(R.drawable.ic_baseline_check_24)
                imageView.clearColorFilter()
                textView.setTextColor(Color.parseColor("#FFFFFF"))
            }
            2 -> {//ボタン無効
                group.setBackgroundColor(Color.parseColor("#DCDCDC"))
                imageView.background = resources.getDrawable(R.drawable.ic_baseline_add2_24)
                imageView.setColorFilter(ContextCompat.getColor(this, R.color.grayColor))
                textView.setTextColor(Color.parseColor("#9C9C9C"))
            }
        }
    }

    /**
     * Builds one GA4 item from the ad's cs and logs it as the given event. It first copies cookie
     * values into Firebase user properties so the event carries them.
     */
    private fun sendGA4(
        type: String,
        univAd: AdInfoItem
    ) {
        val impPre = "uaimpcount_"
        val cliPre = "uaclickcount_"
        // Event types other than the two known ones get no id prefix.
        val idPre = when (type) {
            "select_promotion" -> impPre
            "select_item" -> cliPre
            else -> ""
        }
        val cs = univAd.cs
        val cs2 = cs.indexOf("_")
        var item_category = ""

        // The category is the text before the first underscore, but only when that underscore is
        // past index 0. For example cs "uc_noMail_kokkoutg" gives category "uc" and brand
        // "noMail_kokkoutg".
        if (cs2 > 0) {
            item_category = cs.substring(0, cs2)
        }
        //接頭辞＋cs（例：uaclickcount_uc_noMail_kokkoutg）
        val item_id = idPre + cs
        //カテゴリ部分＋"_"を取り除いた文字列
        val item_brand = cs.replace(item_category + "_", "")
        val item_name = "簡単GA大学広告"
        val quantity = 1

        val mtUtPage = Bundle()
        mtUtPage.putString("item_name", item_name)
        mtUtPage.putString("item_id", item_id)
        mtUtPage.putString("item_category", item_category)
        mtUtPage.putString("item_brand", item_brand)
        mtUtPage.putInt("quantity", quantity)

        //-------------
        val gaVal11 = WebCookie.getCookie("ga-value11")
        // ga-value16 is split into two 32-character halves only when it is exactly 64 characters
        // long; otherwise both halves are sent empty.
        val gaVal16 = WebCookie.getCookie("ga-value16")
        var gaVal16s32_1 = ""
        var gaVal16s32_2 = ""
        if (gaVal16.isNotBlank() && gaVal16.length == 64) {
            gaVal16s32_1 = gaVal16.substring(0, 32)
            gaVal16s32_2 = gaVal16.substring(32, 64)
        }

        // A 32-character ga-value11 is set as one property; any other length goes through
        // setSplitGA.
        if (gaVal11.length == 32) {
            Firebase.analytics.setUserProperty("gavalue11", gaVal11)
        } else {
            setSplitGA("gavalue11", gaVal11)
        }
        Firebase.analytics.setUserProperty("gavalue12", WebCookie.getCookie("ga-value12"))
        Firebase.analytics.setUserProperty("gavalue13", WebCookie.getCookie("ga-value13"))
        Firebase.analytics.setUserProperty("daihyo_code", WebCookie.getCookie("daihyo_code"))
        Firebase.analytics.setUserProperty("gavalue14", WebCookie.getCookie("ga-value14"))
        Firebase.analytics.setUserProperty("gavalue15", WebCookie.getCookie("ga-value15"))
        Firebase.analytics.setUserProperty("gavalue16_1", gaVal16s32_1)
        Firebase.analytics.setUserProperty("gavalue16_2", gaVal16s32_2)

        //------------
        Firebase.analytics.logEvent(type) {
            // ITEMS takes an array of item bundles, here a single bundle.
            param(FirebaseAnalytics.Param.ITEMS, arrayOf(mtUtPage))
        }
    }

    /**
     * Logs one select_promotion event per ad in the record, skipping records already in
     * daigakuGA4AdVisibleList.
     */
    private fun sendGA4SelectPromotion(adInfo: GA4AdInfo) {
        if (!daigakuGA4AdVisibleList.contains(adInfo)) {

            adInfo.ads.forEach { ad ->
                sendGA4("select_promotion", ad)
                daigakuGA4AdVisibleList.add(adInfo)
            }
            daigakuGA4AdVisibleList.add(adInfo)
        }
    }

}
