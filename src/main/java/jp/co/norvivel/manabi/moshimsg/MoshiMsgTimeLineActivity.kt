/*
 * Shows a timeline of messages fetched from the server, with a sender filter and one message that
 * can be opened and scrolled to on launch. onCreate keeps an anaId extra and wires the click
 * handlers. Each onResume starts a fetch through MoshiMsgRequestInfo and rebuilds the filter
 * spinner. The request callback stores the full list in anaBeans and calls initView, which derives
 * moshiMsgItemFilter from selectedFilterKey, builds a fresh adapter and runs the delayed scroll.
 * The spinner listener must set selectedFilterKey before calling loadMoshiMsgList, because the
 * filter is applied only when the response reaches initView.
 */
package jp.co.norvivel.manabi.moshimsg

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.moshimsg.model.AnaBeanItem

class MoshiMsgTimeLineActivity : AppCompatActivity() {

    /**
     * 全て開くフラグ
     */
    private var moshiItemAllShowFlg = false

    /**
     * Label order fixes the spinner positions 0 to 3 that selectedFilterKey and the when blocks in
     * initView and the analytics mapping rely on.
     */
    private val moshiMsgFilterList = listOf("全て", "先生から", "大学から", "マナビジョンから")

    /**
     * 選択中のフィルター項目インデックス
     */
    private var selectedFilterKey = -1

    /**
     * Full, unfiltered list from the last successful response; it is replaced as a whole, never
     * merged.
     */
    private var anaBeans = listOf<AnaBeanItem>()

    /**
     * Filtered list handed to the adapter; initView assigns a new list each time, and the open-all
     * toggle edits the items of whichever list is current.
     */
    private var moshiMsgItemFilter = mutableListOf<AnaBeanItem>()

    /**
     * Message to open on entry; initView reads it once and then clears it.
     */
    private var defaultAnaId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moshimsg_timeline)

        // The null check on the extra keeps toString from turning a missing value into the text
        // "null".
        if(intent.extras != null && intent.extras?.getString("anaId") != null) {
            defaultAnaId = intent.extras?.getString("anaId").toString()
        }
        // Reset before the listeners are wired; the first fetch itself starts in onResume.
        appContext().messageBannerShowFlg = false
        initListener()
    }

    override fun onResume() {
        super.onResume()
        //フィルタースピナーは生成時に自動でイベント実行するため、画面表示の１回目の初期化はイベントを外す
        loadMoshiMsgList()
        //スピナーの選択肢の初期化
        initMoshiMsgFilterSpinner()
    }

    private fun initView() {
        // Restores the toggle label from the flag, since this runs again after each reload.
        if (moshiItemAllShowFlg) {
            findViewById<TextView>(R.id.tv_moshimsg_item_all_show).text = "全てとじる"
        } else {
            findViewById<TextView>(R.id.tv_moshimsg_item_all_show).text = "全て開く"
        }

        val recyclerView = findViewById<RecyclerView>(R.id.rv_moshimsg_list)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.layoutManager = layoutManager!!
        recyclerView.setHasFixedSize(false)
        recyclerView.isNestedScrollingEnabled = false

        moshiMsgItemFilter = mutableListOf()

        if (anaBeans.isNotEmpty()) {
            findViewById<FrameLayout>(R.id.fl_moshimsg_timeline_filter_group).visibility = View.VISIBLE
            // Sender mapping: position 1 keeps senderCtg "1", 2 keeps "3", 3 keeps "2"; 0 and the
            // initial -1 keep everything.
            when (selectedFilterKey) {
                0 -> moshiMsgItemFilter.addAll(anaBeans)
                1 -> {
                    val anaBeanSenerCatTeacher = anaBeans.filter { item -> item.senderCtg == "1" }
                    moshiMsgItemFilter.addAll(anaBeanSenerCatTeacher)
                }
                2 -> {
                    val anaBeanSenerCatUniv = anaBeans.filter { item -> item.senderCtg == "3" }
                    moshiMsgItemFilter.addAll(anaBeanSenerCatUniv)
                }
                3 -> {
                    val anaBeanSenerCatManabi = anaBeans.filter { item -> item.senderCtg == "2" }
                    moshiMsgItemFilter.addAll(anaBeanSenerCatManabi)
                }
                else -> moshiMsgItemFilter.addAll(anaBeans)
            }
        } else {
            findViewById<FrameLayout>(R.id.fl_moshimsg_timeline_filter_group).visibility = View.INVISIBLE
        }

        // If the anaId is not found in the filtered list the loop never assigns, so the position
        // stays 0 and the first item is opened instead.
        var defaultAnaPosition = 0
        if (defaultAnaId.isNullOrBlank()) {
            defaultAnaPosition = 0
        } else {
            val moshiMsgItemCnt = moshiMsgItemFilter.size
            for (i in 0 until moshiMsgItemCnt) {
                if (moshiMsgItemFilter[i].anaId == defaultAnaId) {
                    defaultAnaPosition = i
                    break
                }
            }
        }
        // Cleared so later reloads from a filter change or a resume do not jump to the same
        // message again.
        defaultAnaId = ""

        // With an empty list nothing is marked open, and the adapter still receives position 0.
        if (moshiMsgItemFilter.isNotEmpty()) {
            moshiMsgItemFilter[defaultAnaPosition].itemContentsShowFlg = true
        }

        //メッセージ一覧
        val mAdapter = MoshiMsgRecyclerAdapter(this,moshiMsgItemFilter,defaultAnaPosition)
        //アナウンスId指定でリスト開いた場合、指定位置までのアイテムのキャッシュを作成する
        recyclerView!!.setItemViewCacheSize(defaultAnaPosition + 1)
        recyclerView!!.adapter = mAdapter!!
        // The list stays hidden behind the progress bar until the scroll has settled.
        recyclerView!!.visibility = View.INVISIBLE
        if (defaultAnaPosition > 0) {
            val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(defaultAnaPosition!!, 0)
        }

        if (defaultAnaPosition > 0) {
            //指定位置が深いほどスクロール完了まで長く待つ
            val delayMillis = when {
                defaultAnaPosition in 30..49 -> {
                    3500
                }
                defaultAnaPosition in 50..79 -> {
                    5000
                }
                defaultAnaPosition in 80..99 -> {
                    8000
                }
                defaultAnaPosition >= 100 -> {
                    15000
                }
                else -> {
                    1000
                }
            }

            val handler = Handler()
            handler?.postDelayed({
                // If another response has installed a newer adapter in the meantime, this stale
                // scroll is skipped; the show step below has no such check.
                if (recyclerView.adapter === mAdapter) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(defaultAnaPosition!!,0)
                }
            },delayMillis.toLong())

            handler?.postDelayed({
                recyclerView.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.fl_moshimsg_progress_bar).visibility = View.GONE
            },1000 + delayMillis.toLong())
        } else {
            recyclerView.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.fl_moshimsg_progress_bar).visibility = View.GONE
        }

    }

    /**
     * Builds one fixed item marked as an ad and appends it to the filtered list, after whatever
     * the filter produced.
     */
    private fun addTestItem() {
        //テスト広告用
        val testADItem = AnaBeanItem()
        testADItem.anaId = "123456789"
        testADItem.titl = "テストサンプル大学資料請求"
        testADItem.rptnDate = "2023-04-06T00:15:35.000+09:00"
        testADItem.univCd = "3406"
        testADItem.senderNm = "サンプル大学"
        testADItem.infCnts = "<div>アプリ用のテストです。</div><div><br></div><div><a href=\"https://www.university.example/\" target=\"_blank\" onclick=\"javascript:univMsclick_log.click_log(\$(\'.serialnum\').index(this));\" class=\"serialnum\">大学のホームページへのリンクです。</a><br><br><div style=\"text-align:center;\"><img class=\"inputImage\" src=\"https://images.example/daigaku/infoMs/img/5778/20230405211028938.png\"></div><br><br></div>"
        testADItem.alppeadFlg = false
        testADItem.adFlg = true
        testADItem.subRouteKbns = "03"
        testADItem.mainRouteBtnNm = "サンプル大学資料請求"
        testADItem.mainRouteKbn = "04"

        moshiMsgItemFilter.add(testADItem)
    }

    private fun initListener() {
        //画面タイトル左戻るボタン
        findViewById<ImageView>(R.id.iv_moshimsg_nav_back).setOnClickListener {
            // CLEAR_TOP with NEW_TASK brings the home screen forward, and the back dispatch then
            // closes this screen.
            val intent = Intent(this, HomeBottomBaseActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            onBackPressedDispatcher.onBackPressed()
        }
        //スピナーのクリックイベント
        findViewById<FrameLayout>(R.id.fl_moshimsg_timeline_filter_group).setOnClickListener {
            // Taps on the whole filter area are passed on to the spinner, opening its dropdown.
            findViewById<Spinner>(R.id.sp_moshimsg_timeline_filter).performClick()
        }

        findViewById<TextView>(R.id.tv_moshimsg_item_all_show).setOnClickListener {
            // The flag flips first so the label and every item's open state follow the new value.
            moshiItemAllShowFlg = !moshiItemAllShowFlg
            if (moshiItemAllShowFlg) {
                findViewById<TextView>(R.id.tv_moshimsg_item_all_show).text = "全てとじる"
            } else {
                findViewById<TextView>(R.id.tv_moshimsg_item_all_show).text = "全て開く"
            }

            //表示中の全て（フィルター後の一覧を対象にする）
            for (item in moshiMsgItemFilter) {
                item.itemContentsShowFlg = moshiItemAllShowFlg
            }
            findViewById<RecyclerView>(R.id.rv_moshimsg_list).adapter?.notifyDataSetChanged()
        }
    }

    private fun initFilterShowMoshiMsgList() {
        // Applies the same sender mapping as initView, but without touching the adapter or scroll
        // position.
        moshiMsgItemFilter = mutableListOf()
        //フィルター適用
        if (anaBeans.isNotEmpty()) {
            findViewById<FrameLayout>(R.id.fl_moshimsg_timeline_filter_group).visibility = View.VISIBLE
            when (selectedFilterKey) {
                0 -> moshiMsgItemFilter.addAll(anaBeans)
                1 -> {
                    val anaBeanSenerCatTeacher = anaBeans.filter { item -> item.senderCtg == "1" }
                    moshiMsgItemFilter.addAll(anaBeanSenerCatTeacher)
                }
                2 -> {
                    val anaBeanSenerCatUniv = anaBeans.filter { item -> item.senderCtg == "3" }
                    moshiMsgItemFilter.addAll(anaBeanSenerCatUniv)
                }
                3 -> {
                    val anaBeanSenerCatManabi = anaBeans.filter { item -> item.senderCtg == "2" }
                    moshiMsgItemFilter.addAll(anaBeanSenerCatManabi)
                }
                else -> {
                    moshiMsgItemFilter.addAll(anaBeans)
                }
            }

            if (moshiMsgItemFilter.isNotEmpty()) {
            }
        } else {
            findViewById<FrameLayout>(R.id.fl_moshimsg_timeline_filter_group).visibility = View.INVISIBLE
        }
    }

    //一覧表示の継続用
    private fun initMoshiMsgItemShow() {
        if (anaBeans.isNotEmpty()) {
            for (i in 0 until anaBeans.size) {
                // Stores each item's index in the unfiltered list, so positions do not change with
                // the filter.
                anaBeans[i].moshiMsgItemShow.position = i
            }
        }
    }

    private fun initMoshiMsgFilterSpinner() {
        //アダプタを生成
        val spAdapter = object : BaseAdapter() {
            override fun getCount(): Int {
                val count = moshiMsgFilterList?.size ?: 0
                return count
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getItem(position: Int): Any {
                return moshiMsgFilterList?.get(position) ?: Any()
            }

            // A new row view is inflated for every call, and convertView is not reused.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val tmpView: View
                val item = moshiMsgFilterList[position]
                tmpView = layoutInflater.inflate(R.layout.moshimsg_timeline_filter_item, parent, false)
                tmpView.findViewById<TextView>(R.id.tv_filter_key).text = item
                // The row matching selectedFilterKey is drawn in the highlight colour with its
                // check mark; the others use the normal text colour.
                if (selectedFilterKey == position) {
                    tmpView.findViewById<TextView>(R.id.tv_filter_key).setTextColor(Color.parseColor("#0091d7"))
                    tmpView.findViewById<ImageView>(R.id.iv_selected_key).visibility = View.VISIBLE
                } else {
                    tmpView.findViewById<TextView>(R.id.tv_filter_key).setTextColor(ContextCompat.getColor(this@MoshiMsgTimeLineActivity, R.color.colorText))
                    tmpView.findViewById<ImageView>(R.id.iv_selected_key).visibility = View.INVISIBLE
                }
                return tmpView
            }
        }

        //アダプタ設定
        if (findViewById<Spinner>(R.id.sp_moshimsg_timeline_filter) != null) {
            findViewById<Spinner>(R.id.sp_moshimsg_timeline_filter).adapter = spAdapter
        }

        //選択リスナー　絞り込み更新
        if (findViewById<Spinner>(R.id.sp_moshimsg_timeline_filter) != null) {
            findViewById<Spinner>(R.id.sp_moshimsg_timeline_filter).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    //初回ロード時は同じ選択肢の絞り込み更新が行われるために省く
                    if (selectedFilterKey == -1) {
                        selectedFilterKey = 0
                    } else {
                        val spinner = parent as Spinner
                        val item = spinner.selectedItem as String
                        // The spinner's own view is separate, so the header text is updated here
                        // by hand.
                        findViewById<TextView>(R.id.tv_moshimsg_timeline_filter).text = item
                        selectedFilterKey = position

                        // Google Analitics
                        val param: Map<String, String> = mapOf(
                            "selected" to when (selectedFilterKey) {
                                0 -> { // すべて
                                    "all"
                                }
                                1 -> { // 先生から
                                    "teacher"
                                }
                                2 -> { // 大学から
                                    "university"
                                }
                                3 -> { // マナビから
                                    "manabi"
                                }
                                else -> {""}
                            }
                        )
                        GA.event("digi_msg_timeline_target_change", param)

                        // Reloads from the server instead of re-filtering in memory; the new
                        // selectedFilterKey is applied when the response reaches initView.
                        loadMoshiMsgList()

                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }
        }

        if (findViewById<Spinner>(R.id.sp_moshimsg_timeline_filter) != null) {
            findViewById<Spinner>(R.id.sp_moshimsg_timeline_filter).setOnTouchListener { v, event ->
                //同じ項目の再選択でも選択イベントが発生するよう前回選択位置をリセット
                try {
                    // Uses reflection to reach the private previous-position field, so even a
                    // repeat choice of the current item fires onItemSelected.
                    val fspDropdownView = AdapterView::class.java.getDeclaredField("mOldSelectedPosition")
                    fspDropdownView.isAccessible = true
                    fspDropdownView.setInt(findViewById<Spinner>(R.id.sp_moshimsg_timeline_filter), AdapterView.INVALID_POSITION)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown as usual.
                false
            }
        }

    }

    /**
     * メッセージ　一覧取得
     */

    private val respMoshiMsgInfo = object : RequestCallback {
        // Runs for both success and failure; a failed fetch keeps the previous anaBeans, and
        // initView still runs so the progress bar is cleared.
        override fun response(base: BaseRequest) {
            if (base.success) {
                anaBeans = listOf()
                anaBeans = (base as MoshiMsgRequestInfo).anaBeans

                //リスト表示の一覧表示状態の継続させるために設定
                initMoshiMsgItemShow()
            }
            initView()
        }
    }

    private fun loadMoshiMsgList() {
        // Shown here and hidden only by initView, immediately or after the scroll delay.
        findViewById<RelativeLayout>(R.id.fl_moshimsg_progress_bar).visibility = View.VISIBLE

        // Every call creates and runs a new request with the same callback, so overlapping reloads
        // each end in their own initView.
        val mr = MoshiMsgRequestInfo(respMoshiMsgInfo,null)
        mr.execute()
    }

}
