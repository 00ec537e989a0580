/*
 * Lets the user narrow a university search by occupation or by qualification while showing a live
 * result count for the current picks. onCreate copies the master data, a clone of the shared query
 * parameters and the stored op and lc selections out of appContext, then calls
 * getDaigakuQueryResult. That method sends a DaigakuQuery whose callback calls initView, which
 * builds both expandable lists and the listeners on its first run only, tracked by pageFlg. Each
 * child tap edits shokugyoList or shikakuList, clears the other tab's list and reruns the query.
 * The two bottom buttons copy the chosen values and the count back into appContext, then either
 * finish or open the result screen.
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

class DaigakuSearchShikakuActivity : ManabiBaseActivity() {
    /**
     * Latest result count. Both bottom buttons write it to appContext().daigakuQueryCount, and it
     * is forced to 0 when no request is sent.
     */
    var daigakuCount = 0
    /**
     * Stays 0 until the first initView run, then becomes 1. While it is 0, initView builds the
     * tabs, lists and listeners, and getDaigakuQueryResult skips resetTabItem, so the selections
     * copied from appContext in onCreate are both kept for the first query.
     */
    var pageFlg = 0
    var daigakuMst: DaigakuMstResult = DaigakuMstResult()
    /**
     * Clone made in onCreate. getDaigakuQueryResult rewrites its lc and op in place, while the
     * buttons write to appContext().queryParams directly.
     */
    var queryParams: DaigakuQueryParams = DaigakuQueryParams()
    /**
     * Values of the checked qualification rows. This exact instance is handed to the qualification
     * adapter, so replacing it requires rebuilding that list view.
     */
    var shikakuList: MutableList<String> = mutableListOf()
    /**
     * Values of the checked occupation rows. This exact instance is handed to the occupation
     * adapter in the same way.
     */
    var shokugyoList: MutableList<String> = mutableListOf()
    /**
     * Last response body. initView reads its count, so the no-request branch of
     * getDaigakuQueryResult briefly shows the previous count before hiding the count group.
     */
    var searchResult: SearchResult = SearchResult()
    /**
     * 1 selects the occupation tab and 2 the qualification tab; switchTabStyle treats any other
     * value like 1.
     */
    var curTab = 1

    /**
     * The progress overlay is shown here and hidden again by initView or netError. The two lists
     * are new lists filled from the stored arrays, so taps change nothing in appContext until a
     * bottom button writes back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daigaku_search_shikaku)
        findViewById<FrameLayout>(R.id.fl_daigaku_shikaku_progressbar).visibility = View.VISIBLE
        daigakuMst = appContext().daigakuMstData
        shikakuList = mutableListOf()
        shokugyoList = mutableListOf()
        queryParams = appContext().queryParams.clone()
        shikakuList.addAll(appContext().queryParams.lc)
        shokugyoList.addAll(appContext().queryParams.op)
        daigakuCount = appContext().daigakuQueryCount
        curTab = 1
        pageFlg = 0
        getDaigakuQueryResult()
    }

    /**
     * The most recently sent request, or null when getDaigakuQueryResult decided not to send one.
     * The callback compares against it by identity.
     */
    private var latestQuery: DaigakuQuery? = null

    private val daigakuQueryResultInfo: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Drops any reply that is not from the newest request, so an older, slower reply
            // cannot overwrite the count after further taps. Example: taps send A and then B; if A
            // answers after B, A is ignored.
            if (base !== latestQuery) return
            if (base.success) {
                // The !! throws if a successful request carries no searchResult.
                searchResult = base.searchResult!!
                // A successful transport with any other status string is handled like a network
                // failure. Both failure paths show netError's dialog, which finishes the activity.
                if ("success" != searchResult.status) {
                    Logger.e("get daigaku data failed")
                    netError()
                    return
                }
                initView()

            } else {
                Logger.e("get daigaku data failed")
                netError()
            }
        }
    }

    fun initView() {
        // The starting tab is chosen only on the first run: the qualification tab when shikakuList
        // already holds values, otherwise the occupation tab.
        if (pageFlg == 0) {
            if (shikakuList.isNotEmpty()) {
                curTab = 2
            } else {
                curTab = 1
            }
            switchTabStyle(curTab)
            initShokugyoExpandableListView()
            initShikakuExpandableListView()
            initListener()
        }
        // Runs on every accepted reply. A count of 0 hides the count group and disables the search
        // button, dimming it to alpha 0.6; any positive count shows the group and re-enables the
        // button.
        daigakuCount = searchResult.count
        if (daigakuCount > 0) {
            findViewById<FrameLayout>(R.id.fl_count_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_result_count).text = daigakuCount.toString()
            findViewById<RelativeLayout>(R.id.rl_shikaku_button_group).isEnabled = true
            findViewById<RelativeLayout>(R.id.rl_shikaku_button_group).alpha = 1f
        } else {
            findViewById<FrameLayout>(R.id.fl_count_group).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_shikaku_button_group).isEnabled = false
            findViewById<RelativeLayout>(R.id.rl_shikaku_button_group).alpha = 0.6f
        }
        // From here on, initView skips rebuilding the lists, and getDaigakuQueryResult starts
        // clearing the hidden tab's list.
        pageFlg = 1
        findViewById<FrameLayout>(R.id.fl_daigaku_shikaku_progressbar).visibility = View.GONE
    }

    fun initListener() {
        val activity = this@DaigakuSearchShikakuActivity
        findViewById<ImageView>(R.id.iv_detail_return).setOnClickListener {
            activity.finish()
        }
        // Tab taps only change curTab and the visible list. They send no query and clear nothing,
        // so the hidden tab's selection is cleared only on the next child tap.
        findViewById<TextView>(R.id.tv_tab_shokugyo).setOnClickListener {
            activity.curTab = 1
            activity.switchTabStyle(activity.curTab)
        }
        findViewById<TextView>(R.id.tv_tab_shikaku).setOnClickListener {
            activity.curTab = 2
            activity.switchTabStyle(activity.curTab)
        }

        findViewById<TextView>(R.id.tv_condition_add).setOnClickListener {
            // The count is written back even when both lists are empty. In that case the stored op
            // and lc are both emptied.
            appContext().daigakuQueryCount = activity.daigakuCount
            appContext().queryParams.op = arrayOf()
            appContext().queryParams.lc = arrayOf()
            // If both lists hold values, the lc branch runs last and empties op, so qualifications
            // win here, whereas getDaigakuQueryResult lets occupations win.
            if (activity.shokugyoList.isNotEmpty()) {
                appContext().queryParams.op = arrayOf()
                appContext().queryParams.lc = arrayOf()
                appContext().queryParams.op = activity.shokugyoList.toTypedArray()
            }
            if (activity.shikakuList.isNotEmpty()) {
                appContext().queryParams.lc = arrayOf()
                appContext().queryParams.op = arrayOf()
                appContext().queryParams.lc = activity.shikakuList.toTypedArray()
            }
            activity.finish()
        }
        // Does the same write-back as the add-condition button, but opens the result screen
        // without finishing this activity.
        findViewById<RelativeLayout>(R.id.rl_shikaku_button_group).setOnClickListener {
            appContext().daigakuQueryCount = activity.daigakuCount
            appContext().queryParams.op = arrayOf()
            appContext().queryParams.lc = arrayOf()
            if (activity.shokugyoList.isNotEmpty()) {
                appContext().queryParams.op = arrayOf()
                appContext().queryParams.lc = arrayOf()
                appContext().queryParams.op = activity.shokugyoList.toTypedArray()
            }
            if (activity.shikakuList.isNotEmpty()) {
                appContext().queryParams.lc = arrayOf()
                appContext().queryParams.op = arrayOf()
                appContext().queryParams.lc = activity.shikakuList.toTypedArray()
            }
            startActivity(Intent(activity, DaigakuSearchResultActivity::class.java))
        }
    }

    /**
     * Turns daigakuMst.shokugyo into checkable groups and marks each child whose value is already
     * in shokugyoList.
     */
    private fun initShokugyoExpandableListView() {
        val groupDatas: MutableList<DaigakuMstGroupItem> = mutableListOf()
        for (groupBase in daigakuMst.shokugyo) {
            val groupItem = DaigakuMstGroupItem()
            groupItem.label = groupBase.label
            val childDates: MutableList<DaigakuMstChildItem> = mutableListOf()
            var checkCount = 0
            for (childBase in groupBase.items) {
                val childItem = DaigakuMstChildItem()
                childItem.label = childBase.label
                childItem.value = childBase.value
                if (shokugyoList.contains(childBase.value)) {
                    childItem.isChecked = true
                    checkCount++
                } else {
                    childItem.isChecked = false
                }
                childDates.add(childItem)
            }
            groupItem.items = childDates.toTypedArray()
            // checkStatus is 0 when no child is checked, 1 when all are and 2 when some are.
            // Example: 2 of 3 children checked gives 2. A group with no items gets 0, because the
            // zero test comes first.
            if (checkCount == 0) {
                groupItem.checkStatus = 0
            } else if (checkCount == groupItem.items.size) {
                groupItem.checkStatus = 1
            } else {
                groupItem.checkStatus = 2
            }
            groupDatas.add(groupItem)
        }

        // Each inner list is new but holds the same child objects as groupItem.items. A toggle
        // made through childDatas is therefore seen when setShokugyoChildChecked recounts
        // groupItem.items.
        val childDatas: MutableList<MutableList<DaigakuMstChildItem>> = mutableListOf()
        for (groupItem in groupDatas) {
            val itemList: MutableList<DaigakuMstChildItem> = mutableListOf()
            itemList.addAll(groupItem.items)
            childDatas.add(itemList)
        }

        // The adapter receives the current shokugyoList instance and a lambda that reruns the
        // query.
        val adapter = DaigakuExpandableListViewAdapter(
            this,
            groupDatas,
            childDatas,
            shokugyoList
        ) { getDaigakuQueryResult() }
        findViewById<ExpandableListView>(R.id.ev_shokugyo_list).setAdapter(adapter)
        findViewById<ExpandableListView>(R.id.ev_shokugyo_list).collapseGroup(0)

        // Returning false leaves expanding and collapsing groups to the list view's default
        // handling.
        findViewById<ExpandableListView>(R.id.ev_shokugyo_list).setOnGroupClickListener { _, _, _, _ -> false }
        // Flips the tapped child, which also starts a new query, then redraws the rows. Returning
        // true marks the click as handled.
        findViewById<ExpandableListView>(R.id.ev_shokugyo_list).setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            setShokugyoChildChecked(
                groupDatas[groupPosition],
                childDatas[groupPosition][childPosition],
                !childDatas[groupPosition][childPosition].isChecked
            )
            adapter.notifyDataSetChanged()
            true
        }
        findViewById<ExpandableListView>(R.id.ev_shokugyo_list).setOnGroupCollapseListener {
        }
        findViewById<ExpandableListView>(R.id.ev_shokugyo_list).setOnGroupExpandListener {
        }
    }

    private fun setShokugyoChildChecked(
        groupItem: DaigakuMstGroupItem,
        childItem: DaigakuMstChildItem,
        isChecked: Boolean
    ) {
        // Keeps shokugyoList in step with the flag: checking appends the value and unchecking
        // removes one occurrence of it.
        childItem.isChecked = isChecked
        if (childItem.isChecked) {
            shokugyoList.add(childItem.value)
        } else {
            shokugyoList.remove(childItem.value)
        }

        // Recounts the group from all its children and applies the same 0/1/2 rule used when the
        // list was built.
        var checkCount = 0
        for (item in groupItem.items) {
            if (item.isChecked) {
                checkCount++
            }
        }

        if (checkCount == 0) {
            groupItem.checkStatus = 0
        } else if (checkCount == groupItem.items.size) {
            groupItem.checkStatus = 1
        } else {
            groupItem.checkStatus = 2
        }

        // The occupation list is only visible on tab 1, so this rerun makes getDaigakuQueryResult
        // empty shikakuList and rebuild the qualification list.
        getDaigakuQueryResult()
    }

    /**
     * Built the same way as the occupation list, but from daigakuMst.shikaku and checked against
     * shikakuList.
     */
    private fun initShikakuExpandableListView() {
        val groupDatas: MutableList<DaigakuMstGroupItem> = mutableListOf()
        for (groupBase in daigakuMst.shikaku) {
            val groupItem = DaigakuMstGroupItem()
            groupItem.label = groupBase.label
            val childDates: MutableList<DaigakuMstChildItem> = mutableListOf()
            var checkCount = 0
            for (childBase in groupBase.items) {
                val childItem = DaigakuMstChildItem()
                childItem.label = childBase.label
                childItem.value = childBase.value
                if (shikakuList.contains(childBase.value)) {
                    childItem.isChecked = true
                    checkCount++
                } else {
                    childItem.isChecked = false
                }
                childDates.add(childItem)
            }
            groupItem.items = childDates.toTypedArray()
            if (checkCount == 0) {
                groupItem.checkStatus = 0
            } else if (checkCount == groupItem.items.size) {
                groupItem.checkStatus = 1
            } else {
                groupItem.checkStatus = 2
            }
            groupDatas.add(groupItem)
        }

        val childDatas: MutableList<MutableList<DaigakuMstChildItem>> = mutableListOf()
        for (groupItem in groupDatas) {
            val itemList: MutableList<DaigakuMstChildItem> = mutableListOf()
            itemList.addAll(groupItem.items)
            childDatas.add(itemList)
        }

        val adapter = DaigakuExpandableListViewAdapter(
            this,
            groupDatas,
            childDatas,
            shikakuList
        ) { getDaigakuQueryResult() }
        findViewById<ExpandableListView>(R.id.ev_daigaku_shikaku_list).setAdapter(adapter)
        findViewById<ExpandableListView>(R.id.ev_daigaku_shikaku_list).collapseGroup(0)
        findViewById<ExpandableListView>(R.id.ev_daigaku_shikaku_list).setOnGroupClickListener { _, _, _, _ -> false }
        // Same toggle, redraw and handled-click flow as the occupation list, routed to
        // setShikakuChildChecked.
        findViewById<ExpandableListView>(R.id.ev_daigaku_shikaku_list).setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            setShikakuChildChecked(
                groupDatas[groupPosition],
                childDatas[groupPosition][childPosition],
                !childDatas[groupPosition][childPosition].isChecked
            )
            adapter.notifyDataSetChanged()
            true
        }
        findViewById<ExpandableListView>(R.id.ev_daigaku_shikaku_list).setOnGroupCollapseListener {
        }
        findViewById<ExpandableListView>(R.id.ev_daigaku_shikaku_list).setOnGroupExpandListener {
        }
    }

    /**
     * Mirrors setShokugyoChildChecked for shikakuList. The rerun at the end empties shokugyoList,
     * because the qualification list is only shown on tab 2.
     */
    private fun setShikakuChildChecked(
        groupItem: DaigakuMstGroupItem,
        childItem: DaigakuMstChildItem,
        isChecked: Boolean
    ) {
        childItem.isChecked = isChecked
        if (childItem.isChecked) {
            shikakuList.add(childItem.value)
        } else {
            shikakuList.remove(childItem.value)
        }

        var checkCount = 0
        for (item in groupItem.items) {
            if (item.isChecked) {
                checkCount++
            }
        }

        if (checkCount == 0) {
            groupItem.checkStatus = 0
        } else if (checkCount == groupItem.items.size) {
            groupItem.checkStatus = 1
        } else {
            groupItem.checkStatus = 2
        }

        getDaigakuQueryResult()
    }

    private fun getDaigakuQueryResult() {
        switchTabStyle(curTab)
        if (pageFlg != 0) {
            // After the first build, empties whichever list is not on the current tab, so from
            // then on at most one list holds values.
            resetTabItem(curTab)
        }
        val originalQueryParams = DaigakuQueryParams()
        // Not a copy. The edits below change the activity's queryParams itself, which is the
        // object diffQueryParameters then checks.
        val curQueryParams: DaigakuQueryParams = queryParams
        curQueryParams.lc = arrayOf()
        curQueryParams.op = arrayOf()
        // Qualification and occupation conditions exclude each other
        if (shikakuList.isNotEmpty()) {
            curQueryParams.lc = shikakuList.toTypedArray()
            curQueryParams.op = arrayOf()
        }
        // Runs after the lc branch, so if both lists still hold values (possible only on the first
        // call), occupations are sent and lc is emptied.
        if (shokugyoList.isNotEmpty()) {
            curQueryParams.op = shokugyoList.toTypedArray()
            curQueryParams.lc = arrayOf()
        }
        // The button is enabled before the result is known; initView or the branch below disables
        // and dims it again when the count is 0.
        findViewById<RelativeLayout>(R.id.rl_shikaku_button_group).isEnabled = true
        findViewById<RelativeLayout>(R.id.rl_shikaku_button_group).alpha = 1f
        // Compares against a freshly built default DaigakuQueryParams; a request is sent only when
        // this check returns false.
        if (!diffQueryParameters(queryParams, originalQueryParams)) {
            findViewById<FrameLayout>(R.id.fl_daigaku_shikaku_progressbar).visibility =
                View.VISIBLE
            // Set on every sent query. The buttons copy back only op, lc and the count, so this
            // field stays in the clone.
            curQueryParams.count = "1"
            // Stored before execute so the callback can recognise this request as the newest one.
            DaigakuQuery(daigakuQueryResultInfo, this, curQueryParams).also { latestQuery = it }.execute()
        } else {
            // Clearing latestQuery makes the callback ignore any reply still in flight. initView
            // still runs so the lists get built on the first call, and the lines after it override
            // its count display.
            latestQuery = null
            initView()
            daigakuCount = 0
            findViewById<RelativeLayout>(R.id.rl_shikaku_button_group).isEnabled = false
            findViewById<RelativeLayout>(R.id.rl_shikaku_button_group).alpha = 0.6f
            findViewById<FrameLayout>(R.id.fl_count_group).visibility = View.GONE
        }
    }

    // Clears the selection of the tab that is not shown
    private fun resetTabItem(curTab: Int) {
        // The list is replaced rather than cleared, so its list view is rebuilt to give a new
        // adapter the new instance and uncheck every row. Example: on tab 1 the qualification list
        // is emptied.
        when (curTab) {
            1 -> {
                shikakuList = mutableListOf()
                initShikakuExpandableListView()
            }
            2 -> {
                shokugyoList = mutableListOf()
                initShokugyoExpandableListView()
            }
        }
    }

    /**
     * Only toggles which tab label is selected and which list is visible; no selection data
     * changes.
     */
    private fun switchTabStyle(curTab: Int) {
        when (curTab) {
            1 -> {
                findViewById<TextView>(R.id.tv_tab_shokugyo).isSelected = true
                findViewById<TextView>(R.id.tv_tab_shikaku).isSelected = false
                findViewById<ExpandableListView>(R.id.ev_shokugyo_list).visibility = View.VISIBLE
                findViewById<ExpandableListView>(R.id.ev_daigaku_shikaku_list).visibility =
                    View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tv_tab_shokugyo).isSelected = false
                findViewById<TextView>(R.id.tv_tab_shikaku).isSelected = true
                findViewById<ExpandableListView>(R.id.ev_shokugyo_list).visibility = View.GONE
                findViewById<ExpandableListView>(R.id.ev_daigaku_shikaku_list).visibility =
                    View.VISIBLE
            }
            else -> {
                findViewById<TextView>(R.id.tv_tab_shokugyo).isSelected = true
                findViewById<TextView>(R.id.tv_tab_shikaku).isSelected = false
                findViewById<ExpandableListView>(R.id.ev_shokugyo_list).visibility = View.VISIBLE
                findViewById<ExpandableListView>(R.id.ev_daigaku_shikaku_list).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Hides the overlay and shows a dialog that cannot be cancelled. Its only button finishes the
     * activity without writing anything back to appContext.
     */
    private fun netError() {
        findViewById<FrameLayout>(R.id.fl_daigaku_shikaku_progressbar).visibility =
            View.GONE
        val activity = this
        AlertDialog.Builder(activity)
            .apply {
                setTitle("通信エラー")
                setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                setCancelable(false)
                setPositiveButton("OK") { _, _ -> activity.finish() }
            }
            .create()
            .show()
    }
}
