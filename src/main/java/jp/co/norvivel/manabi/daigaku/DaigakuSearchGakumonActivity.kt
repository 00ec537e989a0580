/*
 * Lets the user tick academic fields in a grouped, expandable list and keeps a live count of the
 * universities that match. onCreate copies the shared query parameters and any fields chosen
 * earlier from appContext(), then calls getDaigakuQueryResult. That method sends a DaigakuQuery,
 * and its callback feeds the result into initView. Each child tap goes through setChildChecked,
 * which updates gakumonList and the group's check status and then queries again, so the count
 * follows every change. Only the two forward buttons write gakumonList and the count back to
 * appContext(); the back arrow discards them.
 */
package jp.co.norvivel.manabi.daigaku

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstChildItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstGroupItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.daigaku.model.SearchResult

import unnamed.DaigakuExpandableListViewAdapter

class DaigakuSearchGakumonActivity : ManabiBaseActivity() {

    var daigakuCount: Int = 0       // 上記条件で存在する大学数
    var pageFlg: Int = 0        // 画面表示フラグ 0. 未表示 1. 表示済
    var daigakuMst: DaigakuMstResult = DaigakuMstResult()     // マスターデータ
    /**
     * Holds a clone of the shared parameters, so setting kt and count here leaves
     * appContext().queryParams untouched until a button writes kt back.
     */
    var queryParams: DaigakuQueryParams = DaigakuQueryParams()

    // 画面入力データ
    var gakumonList: MutableList<String> = ArrayList()
    // DaigakuQueryからの結果データ
    var searchResult: SearchResult = SearchResult()

    /**
     * 画面初期化
     * @param savedInstanceState Bundle
     * @return 無し
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daigaku_search_gakumon)
        //プログレス表示
        findViewById<FrameLayout>(R.id.fl_daigaku_gakumon_progressbar).visibility = View.VISIBLE
        //マスターデータ
        daigakuMst = appContext().daigakuMstData
        gakumonList = ArrayList()
        queryParams = appContext().queryParams.clone()
        //選択済みの学問を引き継ぐ
        if (!appContext().queryParams.kt.isNullOrEmpty()) {
            // Starts from the fields chosen on an earlier visit, so initExpandableListView can
            // tick them in advance.
            gakumonList.addAll(appContext().queryParams.kt!!.toList())
        }
        //画面選択値から調査した大学数
        var cnt = appContext().daigakuQueryCount
        // Holds a placeholder value until initView replaces it with searchResult.count.
        daigakuCount = cnt
        //画面表示フラグを初期化
        pageFlg = 0

        // The list and listeners are built only when this first result arrives, or right away in
        // the branch that skips the query. Until then the screen stays behind the progress
        // overlay.
        getDaigakuQueryResult()

    }



    /**
     * 画面初期表示
     * @return 無し
     */
     fun initView() {
        // The list and listeners are built on the first call only. Later calls, which follow each
        // new query, refresh just the count and the button, so the adapter and its ticks are not
        // rebuilt.
        if (pageFlg == 0) {
            initExpandableListView()
            initListener()
        }
        daigakuCount = searchResult.count
        // With zero matches the narrow-down button is disabled and dimmed to 0.6 alpha, so the
        // result screen cannot be opened for an empty set.
        if (daigakuCount > 0) {
            findViewById<FrameLayout>(R.id.fl_count_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_result_count).text = daigakuCount.toString()
            findViewById<RelativeLayout>(R.id.rl_gakumon_button_group).isEnabled = true
            findViewById<RelativeLayout>(R.id.rl_gakumon_button_group).alpha = 1.0f
        } else {
            findViewById<FrameLayout>(R.id.fl_count_group).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_gakumon_button_group).isEnabled = false
            findViewById<RelativeLayout>(R.id.rl_gakumon_button_group).alpha = 0.6f
        }

         pageFlg = 1     //画面表示フラグ0. 未表示　1. 表示済
         findViewById<FrameLayout>(R.id.fl_daigaku_gakumon_progressbar).visibility = View.GONE
    }

    /**
     * リスナー登録
     * @return 無し
     */
    fun initListener() {
        //戻る
        findViewById<ImageView>(R.id.iv_detail_return).setOnClickListener {
            finish()
        }
        //条件追加
        findViewById<TextView>(R.id.tv_condition_add).setOnClickListener {
            // Writes the selection back so the calling screen sees it after finish(). The back
            // arrow above skips this step and drops the changes.
            appContext().daigakuQueryCount = daigakuCount
            appContext().queryParams.kt = arrayOf()
            appContext().queryParams.kt = gakumonList.toTypedArray()
            finish();
        }
        //大学を絞り込み
          findViewById<RelativeLayout>(R.id.rl_gakumon_button_group).setOnClickListener {
            appContext().daigakuQueryCount = daigakuCount
            appContext().queryParams.kt = arrayOf()
            appContext().queryParams.kt = gakumonList.toTypedArray()
            // This screen stays on the back stack, so returning here keeps the current ticks.
            startActivity(Intent(this, DaigakuSearchResultActivity::class.java))

        }
    }

    /**
     * 下位層リスト初期化
     * @return 無し
     */
    private fun initExpandableListView() {
        //マスターデータ

        var groupList: MutableList<DaigakuMstGroupItem> = ArrayList()
        // Each master group becomes a group row. Its child items are new objects whose isChecked
        // comes from gakumonList.
        for (gakumon in daigakuMst.gakumon) {
            val groupItem = DaigakuMstGroupItem()
            groupItem.label = gakumon.label
            var itemList: MutableList<DaigakuMstChildItem> = ArrayList()
            var CheckCount = 0
            for (item in gakumon.items) {
                var childItem = DaigakuMstChildItem()
                childItem.label = item.label
                childItem.value = item.value
                if (gakumonList.contains(item.value)) {
                    childItem.isChecked = true
                    ++CheckCount
                } else {
                    childItem.isChecked = false
                }


                itemList.add(childItem)
            }
            groupItem.items = itemList.toTypedArray()
            // For example, a group of 4 items with 2 of them in gakumonList gets status 2. A group
            // with no items has CheckCount 0, which equals its size, but the first branch is
            // tested first, so its status is 0.
            if (CheckCount == 0) groupItem.checkStatus = 0//未選択
            else if (CheckCount == groupItem.items.size) groupItem.checkStatus = 1//全選択
            else groupItem.checkStatus = 2//部分選択
            groupList.add(groupItem)
        }

        var childList: MutableList<MutableList<DaigakuMstChildItem>> = ArrayList()

        // childList holds the same child objects as group.items, so a toggle made through
        // childList is seen when setChildChecked recounts group.items.
        for (group in groupList) {
            var childiItems: MutableList<DaigakuMstChildItem> = ArrayList()
            childiItems.addAll(group.items)
            childList.add(childiItems)
        }

        //アダプター用データ作成
        val adapter = DaigakuExpandableListViewAdapter(this, groupList, childList, gakumonList) {
            // The adapter receives gakumonList itself along with this callback, so whatever the
            // adapter does with the list can trigger the same count query as a child tap.
            getDaigakuQueryResult()
        }

        //アダプター設定
        findViewById<ExpandableListView>(R.id.ev_daigaku_gakumon_list).setAdapter(adapter)
        findViewById<ExpandableListView>(R.id.ev_daigaku_gakumon_list).collapseGroup(0)

        //選択処理
        findViewById<ExpandableListView>(R.id.ev_daigaku_gakumon_list).setOnGroupClickListener(object :
            ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(
                parent: ExpandableListView?,
                v: View?,
                groupPosition: Int,
                id: Long
            ): Boolean {
                // Returning false leaves expanding and collapsing to the list's default handling.
                return false;
            }
        })
        findViewById<ExpandableListView>(R.id.ev_daigaku_gakumon_list).setOnChildClickListener(object :
            ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView?,
                v: View?,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {

                // Flips the tapped child. The list is redrawn right after, so the child's tick and
                // the group's new checkStatus show at once, while the count updates only when the
                // query answers.
                setChildChecked(groupList.get(groupPosition), childList.get(groupPosition).get(childPosition), !(childList.get(groupPosition).get(childPosition).isChecked))
                adapter.notifyDataSetChanged()

                // Returning true marks the tap as handled.
                return true;
            }
        })
        findViewById<ExpandableListView>(R.id.ev_daigaku_gakumon_list).setOnGroupCollapseListener(object :
            ExpandableListView.OnGroupCollapseListener {
            override fun onGroupCollapse(index: Int): Unit {
            }
        })
        findViewById<ExpandableListView>(R.id.ev_daigaku_gakumon_list).setOnGroupExpandListener(object :
            ExpandableListView.OnGroupExpandListener {
            override fun onGroupExpand(index: Int): Unit {
            }
        })
    }

    private fun setChildChecked(groupItem: DaigakuMstGroupItem, childItem: DaigakuMstChildItem, isChecked: Boolean) {
        childItem.isChecked = isChecked
        // remove drops a single occurrence of the value, and add does not check whether the value
        // is already present.
        if (childItem.isChecked) gakumonList.add(childItem.value)
        else gakumonList.remove(childItem.value)
        var CheckCount = 0
        for (item in groupItem.items) {
            if (item.isChecked) ++CheckCount
        }
        if (CheckCount == 0) groupItem.checkStatus = 0//未選択
        else if (CheckCount == groupItem.items.size) groupItem.checkStatus = 1//全選択
        else groupItem.checkStatus = 2//部分選択
        // Every toggle sends a new query. Earlier queries still in flight are ignored by the
        // callback because latestQuery now points at this one.
        getDaigakuQueryResult()
    }

    /**
     * DaigakuQueryからのデータを取得
     * @return 無し
     */
    private fun getDaigakuQueryResult() {
        // A default-built parameter set, used only as the reference for diffQueryParameters.
        val params = DaigakuQueryParams()
        queryParams.kt = gakumonList.toTypedArray()
        findViewById<RelativeLayout>(R.id.rl_gakumon_button_group).isEnabled = true
        findViewById<RelativeLayout>(R.id.rl_gakumon_button_group).alpha = 1.0f
        // When diffQueryParameters returns false, a count query is sent. Otherwise the count is
        // cleared locally without any network call.
        if (diffQueryParameters(queryParams, params) == false) {
            //プログレス表示
            findViewById<FrameLayout>(R.id.fl_daigaku_gakumon_progressbar).visibility = View.VISIBLE
            // Asks only for the count, not the university list, and sets this on the local copy.
            queryParams.count = "1"//カウント数だけ取得
            //DaigakuQuery呼び出し
            DaigakuQuery(daigakuQueryResultInfo, this, queryParams).also { latestQuery = it }.execute()
        } else {
            // Clearing latestQuery makes the callback drop any query still in flight, so a late
            // answer cannot bring back an old count.
            latestQuery = null
            // initView runs first so the list is still built on the first pass. The lines after it
            // then override the count it took from searchResult, leaving 0 and a disabled button.
            initView()
            daigakuCount = 0
            findViewById<RelativeLayout>(R.id.rl_gakumon_button_group).isEnabled = false
            findViewById<RelativeLayout>(R.id.rl_gakumon_button_group).alpha = 0.6f
            findViewById<FrameLayout>(R.id.fl_count_group).visibility = View.GONE
        }
    }

    /**
     * The only request whose answer is used; the callback compares against it by identity.
     */
    private var latestQuery: DaigakuQuery? = null

    /**
     *  DaigakuQueryからのデータを受け取る
     *  引数:レスポンス dataオブジェクト
     *  @return 無し
     */
    private val daigakuQueryResultInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Drops responses from queries that a newer one has replaced.
            if (base !== latestQuery) return
            if (base.success) {
                searchResult =
                    checkNotNull(base.searchResult)
                if (searchResult.status == "success") {
                    initView()
                } else {
                    Logger.e("get daigaku data failed")
                    // A status other than "success" is handled the same way as a failed request.
                    netError()
                }
            } else {
                Logger.e("get daigaku data failed")
                netError()
            }
        }
    }//end daigakuQueryResultInfo

    /**
     * Shows a dialog that back presses and outside taps cannot dismiss. Its only button, OK,
     * closes the whole screen, so no retry is offered.
     */
    fun netError() {
        findViewById<FrameLayout>(R.id.fl_daigaku_gakumon_progressbar).visibility = View.GONE
        var alertDialog = AlertDialog.Builder(this)
        alertDialog?.setTitle("通信エラー")
        alertDialog?.setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
        alertDialog?.setCancelable(false)
        alertDialog?.setPositiveButton("OK", { dialog, _ ->
            finish()
        })
        val dialog = alertDialog?.create()
        dialog?.show()
    }

}
