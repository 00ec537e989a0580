/*
 * Builds a search-filter screen where the user ticks options in three groups (推薦方式, 選定方式, 出願資格)
 * and picks a lower and upper 評定 bound from wheel dialogs. Starting selections come from
 * appContext().queryParams and appContext().daigakuMstData. Every change rebuilds the local
 * queryParams and sends a count query through DaigakuQuery. The reply arrives in
 * daigakuQueryResultInfo, which updates the count display through initView. Selections are written
 * back to appContext().queryParams only by setParameters, which runs when the user leaves through
 * either confirm button.
 */
package jp.co.norvivel.manabi.daigaku

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.aigestudio.wheelpicker.WheelPicker
import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstChildItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstGroupItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.daigaku.model.SearchResult

import kotlinx.android.synthetic.main.activity_daigaku_search_sougou_senbatsu.*

import unnamed.DaigakuExpandableSougouListViewAdapter

class DaigakuSearchSougouSenbatsuActivity : ManabiBaseActivity() {
    /**
     * Result count from the latest search; copied to appContext().daigakuQueryCount when either
     * confirm button is pressed.
     */
    var daigakuCount: Int = 0
    var daigakuMst: DaigakuMstResult = DaigakuMstResult()
    var queryParams: DaigakuQueryParams = DaigakuQueryParams()
    var searchResult: SearchResult = SearchResult()
    /**
     * Stays 0 until the first initView call completes and is 1 afterwards, so the list and
     * listeners are built only once.
     */
    var pageFlg: Int = 0
    /**
     * Selected values for each group, shared with the adapter and edited in setChildChecked; they
     * become st, sh and ap in both queryParams objects.
     */
    var suisenHoushikiList: MutableList<String> = mutableListOf()
    var senteiHoushikiList: MutableList<String> = mutableListOf()
    var shutsuganShikakuList: MutableList<String> = mutableListOf()
    /**
     * Indices into hyoukaMinList and hyoukaMaxList; index 0 is the label entry and means no bound,
     * which is sent as an empty string.
     */
    var selectedHyoukaMin: Int = 0
    var selectedHyoukaMax: Int = 0
    /**
     * Both lists hold the same numeric strings, but the max list runs in reverse, so the same
     * index points to different values in each list.
     */
    var hyoukaMinList: MutableList<String> = mutableListOf()
    var hyoukaMaxList: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daigaku_search_sougou_senbatsu)
        fl_daigaku_sougou_progressbar.visibility = View.VISIBLE
        initContext()
        getDaigakuQueryResult()
    }

    private fun initContext() {
        daigakuMst = appContext().daigakuMstData
        // Count queries edit this object; the appContext parameters change only in setParameters.
        queryParams = appContext().queryParams.clone()
        suisenHoushikiList.addAll(appContext().queryParams.st)
        senteiHoushikiList.addAll(appContext().queryParams.sh)
        shutsuganShikakuList.addAll(appContext().queryParams.ap)
        daigakuCount = appContext().daigakuQueryCount
        pageFlg = 0
        val numList = mutableListOf<String>()
        // i/10f runs from 0.1 to 4.9, and the check keeps only 1.0 and above, giving "1.0" through
        // "4.9" (40 entries).
        for (i in 1..49) {
            val num = i.div(10f)
            if (num >= 1.0) {
                numList.add(num.toString())
            }
        }
        // Index 0 of each list holds a label entry rather than a number, which is why index 0 is
        // treated as no bound everywhere else.
        hyoukaMinList.add(listLabel[0])
        hyoukaMaxList.add(listLabel[1])
        hyoukaMinList.addAll(numList)
        // Reversed so the max picker lists the highest value first: index 1 is "4.9" and index 40
        // is "1.0".
        hyoukaMaxList.addAll(numList.reversed())
        // Restores the saved bounds by looking up their strings, so a saved ef must match a
        // generated entry such as "3.5".
        if (queryParams.ef.isNotBlank()) selectedHyoukaMin = hyoukaMinList.indexOf(queryParams.ef)
        if (queryParams.et.isNotBlank()) selectedHyoukaMax = hyoukaMaxList.indexOf(queryParams.et)
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        // initView also runs after every count reply, but the list and listeners are set up only
        // on the first call.
        if (pageFlg == 0) {
            initExpandableListView()
            initListener()
        }
        daigakuCount = searchResult.count
        // The result button is usable only when the count is positive; at zero it is disabled and
        // dimmed to 0.6 alpha.
        if (daigakuCount > 0) {
            fl_count_group.visibility = View.VISIBLE
            tv_result_count.text = daigakuCount.toString()
            rl_sougou_senbatsu_button_group.isEnabled = true
            rl_sougou_senbatsu_button_group.alpha = 1.0f
        } else {
            fl_count_group.visibility = View.GONE
            rl_sougou_senbatsu_button_group.isEnabled = false
            rl_sougou_senbatsu_button_group.alpha = 0.6f
        }
        tv_hyouka_min.text = hyoukaMinList[selectedHyoukaMin]
        tv_hyouka_max.text = hyoukaMaxList[selectedHyoukaMax]
        pageFlg = 1
        fl_daigaku_sougou_progressbar.visibility = View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initListener() {
        iv_detail_return.setOnClickListener {
            finish()
        }

        fl_hyouka_min_group.setOnClickListener {
            showWheelPicker(1)
        }

        fl_hyouka_max_group.setOnClickListener {
            showWheelPicker(2)
        }

        // Saves the count and filters, then returns to the previous screen.
        tv_condition_add.setOnClickListener {
            appContext().daigakuQueryCount = daigakuCount
            setParameters()
            finish()
        }

        // Opens the result screen without finishing this one, after saving the same state as the
        // add button.
        rl_sougou_senbatsu_button_group.setOnClickListener {
            GA.event("daigaku_search_suisen_click")
            appContext().daigakuQueryCount = daigakuCount
            setParameters()
            val intent = Intent(this, DaigakuSearchResultActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setParameters() {
        // 入力系条件はリセット
        appContext().queryParams.nk_type = ""
        appContext().queryParams.nk1 = emptyArray()
        appContext().queryParams.nk2 = emptyArray()
        appContext().queryParams.dtf = ""
        appContext().queryParams.dtt = ""
        appContext().queryParams.edf = ""
        appContext().queryParams.edt = ""
        appContext().queryParams.st = suisenHoushikiList.toTypedArray()
        appContext().queryParams.sh = senteiHoushikiList.toTypedArray()
        appContext().queryParams.ap = shutsuganShikakuList.toTypedArray()
        // Index 0 is the label entry, so it is stored as an empty string rather than the label
        // text.
        if (selectedHyoukaMin == 0) {
            appContext().queryParams.ef = ""
        } else {
            appContext().queryParams.ef = hyoukaMinList[selectedHyoukaMin]
        }
        if (selectedHyoukaMax == 0) {
            appContext().queryParams.et = ""
        } else {
            appContext().queryParams.et = hyoukaMaxList[selectedHyoukaMax]
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initExpandableListView() {
        // グループデータ生成
        val groupList = mutableListOf<DaigakuMstGroupItem>()
        var groupItem: DaigakuMstGroupItem
        groupItem = DaigakuMstGroupItem()
        // checkStatus 0 means no child is checked, 1 means all are checked and 2 means some are
        // checked; it is recomputed below once children exist.
        groupItem.checkStatus = 0
        groupItem.label = "推薦方式"
        groupList.add(groupItem)
        groupItem = DaigakuMstGroupItem()
        groupItem.checkStatus = 0
        groupItem.label = "選定方式"
        groupList.add(groupItem)
        groupItem = DaigakuMstGroupItem()
        groupItem.checkStatus = 0
        groupItem.label = "出願資格"
        groupList.add(groupItem)

        // 子データ生成
        var childItem: DaigakuMstChildItem
        val childList = mutableListOf<DaigakuMstChildItem>()
        var count: Int
        count = 0
        for (item in daigakuMst.suisenHoushiki) {
            childItem = DaigakuMstChildItem()
            childItem.label = item.label
            childItem.value = item.value
            if (suisenHoushikiList.contains(item.value)) {
                childItem.isChecked = true
                count++
            } else {
                childItem.isChecked = false
            }
            childList.add(childItem)
        }
        // toTypedArray copies the current entries into a new array, so clearing childList
        // afterwards to reuse it for the next group leaves this array intact.
        groupList[0].items = childList.toTypedArray()
        // The branches are tried in order, so an empty group gives 0. With 3 of 5 checked, count
        // matches neither 0 nor 5, so the status is 2.
        when (count) {
            0 -> groupList[0].checkStatus = 0
            groupList[0].items.size -> groupList[0].checkStatus = 1
            else -> groupList[0].checkStatus = 2
        }

        childList.clear()
        count = 0
        for (item in daigakuMst.senteiHoushiki) {
            childItem = DaigakuMstChildItem()
            childItem.label = item.label
            childItem.value = item.value
            if (senteiHoushikiList.contains(item.value)) {
                childItem.isChecked = true
                count++
            } else {
                childItem.isChecked = false
            }
            childList.add(childItem)
        }
        groupList[1].items = childList.toTypedArray()
        when (count) {
            0 -> groupList[1].checkStatus = 0
            groupList[1].items.size -> groupList[1].checkStatus = 1
            else -> groupList[1].checkStatus = 2
        }

        childList.clear()
        count = 0
        for (item in daigakuMst.shutsuganShikaku) {
            childItem = DaigakuMstChildItem()
            childItem.label = item.label
            childItem.value = item.value
            if (shutsuganShikakuList.contains(item.value)) {
                childItem.isChecked = true
                count++
            } else {
                childItem.isChecked = false
            }
            childList.add(childItem)
        }
        groupList[2].items = childList.toTypedArray()
        when (count) {
            0 -> groupList[2].checkStatus = 0
            groupList[2].items.size -> groupList[2].checkStatus = 1
            else -> groupList[2].checkStatus = 2
        }

        // 子データ全部を含んだリスト生成
        var childTotalList = mutableListOf<MutableList<DaigakuMstChildItem>>()
        // These lists hold the same child objects as group.items, so toggling isChecked through
        // childTotalList also changes what setChildChecked counts in groupItem.items.
        for (group in groupList) {
            val item = mutableListOf<DaigakuMstChildItem>()
            item.addAll(group.items)
            childTotalList.add(item)
        }

        // アダプタ生成
        val adapter = DaigakuExpandableSougouListViewAdapter(
                this,
                groupList,
                childTotalList,
                suisenHoushikiList,
                senteiHoushikiList,
                shutsuganShikakuList,
                {
                    // 件数再検索
                    getDaigakuQueryResult()
                }
        )
        // The adapter receives the three selection lists and a callback that reruns the count
        // query.
        ev_daigaku_sougou_senbatsu_list.setAdapter(adapter)
        // Starts with group 0 collapsed; a group click returns false so the list handles expand
        // and collapse itself.
        ev_daigaku_sougou_senbatsu_list.collapseGroup(0)
        ev_daigaku_sougou_senbatsu_list.setOnGroupClickListener { _, _, _, _ ->
            // 既定の開閉処理に任せる
            false
        }
        // Tapping a child flips its checked state, updates the matching selection list and group
        // status, then redraws the list.
        ev_daigaku_sougou_senbatsu_list.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            // 子ビューがクリックされたときの処理
            setChildChecked(groupList[groupPosition],
                    childTotalList[groupPosition][childPosition],
                    !childTotalList[groupPosition][childPosition].isChecked,
                    groupPosition)
            adapter.notifyDataSetChanged()
            // Returning true marks the click as handled.
            true
        }
        ev_daigaku_sougou_senbatsu_list.setOnGroupCollapseListener { } // 親ビューが閉じられたときの処理
        ev_daigaku_sougou_senbatsu_list.setOnGroupExpandListener { } // 親ビューが開かれたときの処理
    }

    /*
     *  子要素チェックステータス変更
     */
    private fun setChildChecked(groupItem: DaigakuMstGroupItem, childItem: DaigakuMstChildItem, isChecked: Boolean, groupPos: Int) {
        childItem.isChecked = isChecked

        if (childItem.isChecked) {
            when (groupPos) {
                // groupPos selects the list: 0 for suisenHoushikiList, 1 for senteiHoushikiList, 2
                // for shutsuganShikakuList, matching the order the groups were built.
                0 -> suisenHoushikiList.add(childItem.value)
                1 -> senteiHoushikiList.add(childItem.value)
                2 -> shutsuganShikakuList.add(childItem.value)
            }
        } else {
            when (groupPos) {
                0 -> suisenHoushikiList.remove(childItem.value)
                1 -> senteiHoushikiList.remove(childItem.value)
                2 -> shutsuganShikakuList.remove(childItem.value)
            }
        }

        // The same rule used at build time: 0 checked gives 0, all checked gives 1, otherwise 2.
        var count = 0
        for (item in groupItem.items) {
            if (item.isChecked) {
                count++
            }
        }
        when (count) {
            0 -> groupItem.checkStatus = 0
            groupItem.items.size -> groupItem.checkStatus = 1
            else -> groupItem.checkStatus = 2
        }

        // 件数再検索
        getDaigakuQueryResult()
    }

    /*
     *  大学データを取得
     */
    private fun getDaigakuQueryResult() {
        // A fresh default instance passed to diffQueryParameters together with the current
        // parameters to choose between the two branches below.
        val prevParams = DaigakuQueryParams()

        queryParams.nk_type = ""
        queryParams.nk1 = emptyArray()
        queryParams.nk2 = emptyArray()
        queryParams.dtf = ""
        queryParams.dtt = ""
        queryParams.edf = ""
        queryParams.edt = ""
        if (suisenHoushikiList.isNotEmpty()) {
            queryParams.st = suisenHoushikiList.toTypedArray()
        } else {
            queryParams.st = emptyArray()
        }
        if (senteiHoushikiList.isNotEmpty()) {
            queryParams.sh = senteiHoushikiList.toTypedArray()
        } else {
            queryParams.sh = emptyArray()
        }
        if (shutsuganShikakuList.isNotEmpty()) {
            queryParams.ap = shutsuganShikakuList.toTypedArray()
        } else {
            queryParams.ap = emptyArray()
        }
        if (selectedHyoukaMin == 0) {
            queryParams.ef = ""
        } else {
            queryParams.ef = hyoukaMinList[selectedHyoukaMin]
        }
        if (selectedHyoukaMax == 0) {
            queryParams.et = ""
        } else {
            queryParams.et = hyoukaMaxList[selectedHyoukaMax]
        }
        // The button is re-enabled before the outcome is known; initView or the else branch then
        // sets its final state.
        rl_sougou_senbatsu_button_group.isEnabled = true
        rl_sougou_senbatsu_button_group.alpha = 1.0f
        if (!diffQueryParameters(this.queryParams, prevParams)) {
            fl_daigaku_sougou_progressbar.visibility = View.VISIBLE
            // The count field is set to "1" only for this request, not in setParameters.
            queryParams.count = "1"
            // Recording the request in latestQuery lets the callback drop replies from earlier
            // requests still in flight.
            DaigakuQuery(daigakuQueryResultInfo, this, queryParams).also { latestQuery = it }.execute()
        } else {
            // Clearing latestQuery makes any pending reply be ignored. initView runs first because
            // it reads the previous searchResult, and the lines after it override the count,
            // button and count group it set.
            latestQuery = null
            initView()
            daigakuCount = 0
            rl_sougou_senbatsu_button_group.isEnabled = false
            rl_sougou_senbatsu_button_group.alpha = 0.6f
            fl_count_group.visibility = View.GONE
        }
    }

    @SuppressLint("InflateParams")
    private fun showWheelPicker(pickerFlg: Int) {
        val builder = AlertDialog.Builder(this)
        // Inflated without a parent because the dialog supplies the container through setView.
        val contractFlgLayout = LayoutInflater.from(this).inflate(R.layout.activity_pickup_dialog, null)
        val contractFlg = contractFlgLayout.findViewById<WheelPicker>(R.id.wp_picker)
        var titleStr = ""
        when (pickerFlg) {
            1 -> {
                contractFlg.data = hyoukaMinList
                titleStr = "評定評価下限選択"
            }
            2 -> {
                contractFlg.data = hyoukaMaxList
                titleStr = "評定評価上限選択"
            }
        }
        builder.setTitle(titleStr)
        // Updates the selected index while the wheel moves, before OK is pressed; cancel and back
        // restore it from selectedPosItem.
        contractFlg.setOnItemSelectedListener { _, _, position ->
            when (pickerFlg) {
                1 -> selectedHyoukaMin = position
                2 -> selectedHyoukaMax = position
            }
        }
        contractFlg.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelScrolled(offset: Int) {}
            override fun onWheelSelected(position: Int) {}
            override fun onWheelScrollStateChanged(state: Int) {}
        })
        // The index before the dialog opened, restored if the user cancels.
        var selectedPosItem = 0
        when (pickerFlg) {
            1 -> selectedPosItem = selectedHyoukaMin
            2 -> selectedPosItem = selectedHyoukaMax
        }
        builder.setView(contractFlgLayout)
        // The wheel starts at position 1 here and is moved to the current selection only after the
        // dialog is shown.
        contractFlg.setSelectedItemPosition(1) //设置选中项
        builder.setPositiveButton("OK") { di, _ ->
            when (pickerFlg) {
                1 -> {
                    // If both bounds are set and min exceeds max, the values are swapped. Example:
                    // min "4.0" (index 31) and max "3.0" (index 20) become min index 21 ("3.0")
                    // and max index 10 ("4.0").
                    if (selectedHyoukaMin != 0 && selectedHyoukaMax != 0 &&
                            hyoukaMinList[selectedHyoukaMin].toFloat() > hyoukaMaxList[selectedHyoukaMax].toFloat()) {
                        tv_hyouka_min.text = hyoukaMaxList[selectedHyoukaMax]
                        tv_hyouka_max.text = hyoukaMinList[selectedHyoukaMin]
                        val maxIndex = hyoukaMinList.indexOf(hyoukaMaxList[selectedHyoukaMax])
                        val minIndex = hyoukaMaxList.indexOf(hyoukaMinList[selectedHyoukaMin])
                        selectedHyoukaMin = maxIndex
                        selectedHyoukaMax = minIndex
                    } else {
                        tv_hyouka_min.text = hyoukaMinList[selectedHyoukaMin]
                    }
                }
                2 -> {
                    if (selectedHyoukaMin != 0 && selectedHyoukaMax != 0 &&
                            hyoukaMinList[selectedHyoukaMin].toFloat() > hyoukaMaxList[selectedHyoukaMax].toFloat()) {
                        tv_hyouka_min.text = hyoukaMaxList[selectedHyoukaMax]
                        tv_hyouka_max.text = hyoukaMinList[selectedHyoukaMin]
                        val maxIndex = hyoukaMinList.indexOf(hyoukaMaxList[selectedHyoukaMax])
                        val minIndex = hyoukaMaxList.indexOf(hyoukaMinList[selectedHyoukaMin])
                        selectedHyoukaMin = maxIndex
                        selectedHyoukaMax = minIndex
                    } else {
                        tv_hyouka_max.text = hyoukaMaxList[selectedHyoukaMax]
                    }
                }
            }
            // Any confirmed change to a bound reruns the count query.
            getDaigakuQueryResult()
            di.dismiss()
        }
        // Restores the saved index and redraws its label from it.
        builder.setNegativeButton("キャンセル") { di, _ ->
            when (pickerFlg) {
                1 -> {
                    selectedHyoukaMin = selectedPosItem
                    tv_hyouka_min.text = hyoukaMinList[selectedHyoukaMin]
                }
                2 -> {
                    selectedHyoukaMax = selectedPosItem
                    tv_hyouka_max.text = hyoukaMaxList[selectedHyoukaMax]
                }
            }
            di.dismiss()
        }
        // Runs on back press or an outside tap; only the index needs restoring because the label
        // changes only on OK.
        builder.setOnCancelListener {
            when (pickerFlg) {
                1 -> selectedHyoukaMin = selectedPosItem
                2 -> selectedHyoukaMax = selectedPosItem
            }
        }
        builder.create().show()

        when (pickerFlg) {
            // Moves the wheel to the current selection now that the dialog is visible.
            1 -> contractFlg.setSelectedItemPosition(selectedHyoukaMin) //设置选中项
            2 -> contractFlg.setSelectedItemPosition(selectedHyoukaMax) //设置选中项
        }
    }

    private var latestQuery: DaigakuQuery? = null

    /*
     *  大学データ取得コールバック
     */
    private val daigakuQueryResultInfo: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // The check compares references, so only the reply to the request stored in
            // latestQuery is handled.
            if (base !== latestQuery) return
            if (!base.success) {
                Logger.e("get daigaku data failed")
                netError()
                return
            }
            // A successful request is expected to carry a searchResult; its status must also be
            // "success" before the view is refreshed.
            searchResult = base.searchResult!!
            if (searchResult.status != "success") {
                Logger.e("get daigaku data failed")
                netError()
                return
            }
            initView()
        }
    }

    /*
     *  ネットワークエラーアラートダイアログ
     */
    fun netError() {
        fl_daigaku_sougou_progressbar.visibility = View.GONE
        // The dialog cannot be dismissed without OK, and OK closes this screen.
        androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("通信エラー")
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    finish()
                }
                .create()?.show()
    }
}
