/*
 * Lets the user pick regions for a university search from an expandable group and child list, and
 * shows a live result count for the current picks. onCreate copies the shared master data, query
 * parameters and picked area codes from appContext, then requests a count. Each response that is
 * still the latest one runs initView, which builds the list and listeners only on the first pass.
 * Every child toggle updates areaList and the group's state through setChildChecked and sends a
 * new count request. The picks and count go back to appContext only when the user leaves through
 * one of the two action buttons.
 */
package jp.co.norvivel.manabi.daigaku

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView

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

import kotlinx.android.synthetic.main.activity_daigaku_search_area.*

import unnamed.DaigakuExpandableListViewAdapter

class DaigakuSearchAreaActivity : ManabiBaseActivity() {
    //大学件数
    var daigakuCount = 0

    /**
     * Holds 0 until initView has run once, then 1. initView uses it so the list, adapter and
     * listeners are built only on the first pass, and later calls only refresh the count.
     */
    var pageFlg = 0

    //大学マスターのデータ
    var daigakuMst = DaigakuMstResult()

    //queryパラメータ
    var queryParams = DaigakuQueryParams()

    //地方一覧のリスト
    var areaList: MutableList<String> = ArrayList()

    //大学集計結果
    var searchResult = SearchResult()

    //最新の件数リクエスト
    private var latestQuery: DaigakuQuery? = null

    //大学検索API
    private val daigakuQueryResultInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Only the most recently issued query is handled. An older request that returns late,
            // or any request after latestQuery was cleared to null, is dropped so it cannot
            // overwrite the count for newer picks.
            if (base !== latestQuery) {
                return
            }
            // A transport failure and a body whose status is not "success" both end in netError,
            // which closes the screen once the dialog is confirmed.
            if (!base.success) {
                Logger.e("get daigaku data failed")
                netError()
                return
            } else {
                searchResult = base.searchResult!!
                if (searchResult!!.status != "success") {
                    Logger.e("get daigaku data failed")
                    netError()
                    return
                }
            }
            initView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daigaku_search_area)
        fl_daigaku_area_progressbar.visibility = View.VISIBLE
        daigakuMst = appContext().daigakuMstData
        areaList = ArrayList()
        // Works on a clone of the shared parameters and a separate copy of the area codes, so
        // toggling boxes leaves appContext unchanged until a button writes them back.
        queryParams = appContext().queryParams.clone()
        areaList.addAll(appContext().queryParams.pc)
        daigakuCount = appContext().daigakuQueryCount
        pageFlg = 0
        getDaigakuQueryResult()
    }

    fun initView() {
        if (pageFlg == 0) {
            initExpandableListView()
            initListener()
        }
        // The count comes from the last accepted response. For example, a count of 12 shows the
        // count group with "12", while a count of 0 hides it.
        daigakuCount = searchResult!!.count
        if (daigakuCount > 0) {
            fl_count_group.visibility = View.VISIBLE
            tv_result_count.text = daigakuCount.toString()
        } else {
            fl_count_group.visibility = View.GONE
        }
        pageFlg = 1
        fl_daigaku_area_progressbar.visibility = View.GONE
    }


    fun initListener() {
        iv_detail_return.setOnClickListener { finish() }

        // Saves the current count and the picked area codes into the shared parameters, then
        // returns to the previous screen.
        tv_condition_add.setOnClickListener {
            appContext().daigakuQueryCount = daigakuCount
            appContext().queryParams.pc = emptyArray()
            appContext().queryParams.pc = areaList.toTypedArray()
            finish()
        }

        // Saves the same state as the add button but opens the result list on top, leaving this
        // screen on the back stack.
        rl_area_button_group.setOnClickListener {
            appContext().daigakuQueryCount = daigakuCount
            appContext().queryParams.pc = emptyArray()
            appContext().queryParams.pc = areaList.toTypedArray()
            startActivity(Intent(this, DaigakuSearchResultActivity::class.java))
        }
    }

    private fun initExpandableListView() {

        var daigakuExpandableGroupItemList = ArrayList<DaigakuMstGroupItem>()
        var childList = ArrayList<List<DaigakuMstChildItem>>()

        // Builds one group per region in the master data. A child starts checked when its value is
        // already among the picked codes.
        for (largeItem in daigakuMst.area) {
            var DaigakuGroupItem = DaigakuMstGroupItem()
            DaigakuGroupItem.label = largeItem.label
            val tempChildList = ArrayList<DaigakuMstChildItem>()
            var count = 0
            for (middleItem in largeItem.items) {
                var DaigakuChildItem = DaigakuMstChildItem()
                DaigakuChildItem.label = middleItem.label
                DaigakuChildItem.value = middleItem.value
                if (areaList.contains(middleItem.value)) {
                    DaigakuChildItem.isChecked = true
                    count++
                } else {
                    DaigakuChildItem.isChecked = false
                }
                tempChildList.add(DaigakuChildItem)
            }
            DaigakuGroupItem.items = tempChildList.toTypedArray()
            // checkStatus is 0 when no child is checked, 1 when all are and 2 when only some are.
            // For example, 2 of 3 children picked gives 2, and a group with no children gives 0
            // because the zero test comes first.
            if (count == 0) {
                DaigakuGroupItem.checkStatus = 0
            } else if (count == DaigakuGroupItem.items.size) {
                DaigakuGroupItem.checkStatus = 1
            } else {
                DaigakuGroupItem.checkStatus = 2
            }
            daigakuExpandableGroupItemList.add(DaigakuGroupItem)
        }

        for (groupItem in daigakuExpandableGroupItemList) {
            val childs = ArrayList<DaigakuMstChildItem>()
            childs.addAll(groupItem.items)
            childList.add(childs)
        }

        // The adapter is given the same areaList instance and a callback that re-runs the count
        // query.
        var daigakuExpandableListViewAdapter = DaigakuExpandableListViewAdapter(
            this@DaigakuSearchAreaActivity,
            daigakuExpandableGroupItemList,
            childList,
            areaList
        ) {
            getDaigakuQueryResult()
        }
        ev_daigaku_area_list.setAdapter(daigakuExpandableListViewAdapter)
        ev_daigaku_area_list.collapseGroup(0)

        // Returning false keeps the default expand and collapse behaviour.
        ev_daigaku_area_list.setOnGroupClickListener { _: ExpandableListView?, _: View?, _: Int, _: Long ->
            false
        }

        // Flips the tapped child, then redraws so the group's new checkStatus is shown as well.
        ev_daigaku_area_list.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->

            setChildChecked(
                daigakuExpandableGroupItemList[groupPosition],
                childList[groupPosition][childPosition],
                !childList[groupPosition][childPosition].isChecked
            )
            daigakuExpandableListViewAdapter.notifyDataSetChanged()
            // trueを返すことで「clickされたよ」というイベントが消費されてくれる
            true
        }

        ev_daigaku_area_list.setOnGroupCollapseListener {
            //グループが折り畳まれた時、ヘッダをクリックされた時などに発生

        }


        ev_daigaku_area_list.setOnGroupExpandListener { groupPosition ->
            //グループが開かれた時に発生

        }
    }

    /**
     * Keeps areaList in step with the child's box, adding the value on check and removing one
     * occurrence on uncheck. The group's status is then recounted from all its children, and a new
     * count query is sent.
     */
    private fun setChildChecked(
        groupItem: DaigakuMstGroupItem,
        childItem: DaigakuMstChildItem,
        isChecked: Boolean
    ) {

        childItem.isChecked = isChecked
        if (childItem.isChecked) {
            areaList.add(childItem.value!!)
        } else {
            areaList.remove(childItem.value!!)
        }
        //選択された子供の数
        var count = 0
        for (child in groupItem.items) {
            if (child.isChecked) {
                count++
            }
        }
        if (count == 0) {
            groupItem.checkStatus = 0
        } else if (count == groupItem.items.size) {
            groupItem.checkStatus = 1
        } else {
            groupItem.checkStatus = 2
        }
        //査定件数
        getDaigakuQueryResult()
    }

    /**
     * Pushes the current picks into queryParams and compares them with a default
     * DaigakuQueryParams. On false, a count query is sent and remembered as latestQuery. On true,
     * no request is made, latestQuery is cleared so in-flight replies are ignored, and the result
     * button is disabled and dimmed.
     */
    private fun getDaigakuQueryResult() {
        var orgQueryParams = DaigakuQueryParams()
        queryParams.pc = areaList.toTypedArray()
        // The button is re-enabled first so that a query after a disabled state restores it.
        rl_area_button_group.isEnabled = true
        rl_area_button_group.alpha = 1.0f
        if (!diffQueryParameters(queryParams, orgQueryParams)) {
            fl_daigaku_area_progressbar.visibility = View.VISIBLE
            //大学を検索
            queryParams.count = 1.toString()
            var query = DaigakuQuery(daigakuQueryResultInfo, this, queryParams)
            latestQuery = query
            query.execute()
        } else {
            latestQuery = null
            // initView runs before the overrides below, so on the first pass the list is still
            // built and the progress bar hidden. It shows the previous count, which the following
            // lines then zero and hide.
            initView()
            daigakuCount = 0
            rl_area_button_group.isEnabled = false
            rl_area_button_group.alpha = 0.6f
            fl_count_group.visibility = View.GONE
        }
    }

    /**
     * Hides the progress bar and shows a dialog that cannot be cancelled. OK is the only way out,
     * and it finishes the activity.
     */
    fun netError() {
        fl_daigaku_area_progressbar.visibility = View.GONE
        var alertDialog = AlertDialog.Builder(this)
            .setTitle("通信エラー")
            .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
            .setCancelable(false)
            .setPositiveButton("OK") { dialog, it ->
                finish()
            }
        alertDialog?.create()?.show()
    }
}
