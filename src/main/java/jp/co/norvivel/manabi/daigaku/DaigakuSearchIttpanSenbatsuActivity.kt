/*
 * Drives a three-tab filter screen for a university search. The user narrows it with four
 * expandable checklists (public common and individual tests, private individual tests, private
 * common tests) and with a test-day and a send-day range on each tab. onCreate restores the
 * filters from appContext() in initContext, then getDaigakuQueryResult folds the active tab's
 * picks into queryParams and sends a DaigakuQuery, whose callback stores searchResult and calls
 * initView. Every checkbox tap, date pick or date clear repeats that cycle, and after the first
 * load each cycle also wipes the filters of the tabs that are not active. The four String lists,
 * curTab and pageFlg are shared by all these methods, and the two buttons copy the current tab's
 * filters and count back into appContext() before leaving or opening the result screen.
 */
package jp.co.norvivel.manabi.daigaku

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.orhanobut.logger.Logger

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstChildItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.daigaku.model.SearchResult

import unnamed.DaigakuKobetsuTestExpandableListViewAdapter

/**
 * All filter state lives in instance fields and savedInstanceState is never read, so each onCreate
 * rebuilds the state from appContext() alone.
 */
class DaigakuSearchIttpanSenbatsuActivity : ManabiBaseActivity() {
    /**
     * Active tab: 1 is public, 2 is private and 3 is private common test. switchTabStyle shows the
     * matching panel and setContextParameter sends only that tab's filters. It stays 0 only until
     * initContext or setTabEnable picks a tab, and the checkbox handlers and date dialogs
     * overwrite it before each query.
     */
    var curTab: Int = 0
    /**
     * Seeded from appContext().daigakuQueryCount, replaced by searchResult.count in initView, and
     * forced to 0 when getDaigakuQueryResult sends no request. Both buttons write it back to
     * appContext().
     */
    var daigakuCount = 0 //大学数
    /**
     * 0 until the first initView finishes, then 1. While it is 0, initView runs its one-time setup
     * and getDaigakuQueryResult skips resetTabItem.
     */
    var pageFlg = 0 // 初回ロードするフラグ
    // マスターデータ
    var daigakuMst = DaigakuMstResult()
    // クエリーパラメータ
    var queryParams = DaigakuQueryParams()
    // 公立 共通テストリスト
    var publicKyotsuTestList: MutableList<String> = mutableListOf()
    // 公立 個別学力テストリスト
    var publicKobetsuTestList: MutableList<String> = mutableListOf()
    // 私大 共通テストリスト
    var privateKyotsuTestList: MutableList<String> = mutableListOf()
    // 私大 個別学力テストリスト
    var privateKobetsuTestList: MutableList<String> = mutableListOf()

    /**
     * Last successful response. Only the callback replaces it, after both success checks, and
     * initView reads its count.
     */
    var searchResult = SearchResult()

    /**
     * Builds the layout, restores the filters and starts the first count. The tabs, checklists and
     * listeners appear only when initView runs: after the reply, or at once when no request is
     * needed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daigaku_search_ittpan_senbatsu)

        // The progress overlay stays up until initView or netError hides it.
        findViewById<FrameLayout>(R.id.fl_daigaku_ittpan_progressbar).visibility = View.VISIBLE

        // Must run before the first query, because setContextParameter reads the lists and date
        // views that initContext fills.
        initContext()

        // 一般選抜大学クエリーの取得
        getDaigakuQueryResult()
    }

    /**
     * Restores the filters saved in appContext().queryParams into this screen's lists, date views
     * and curTab. The master data is held as the same object, while queryParams is a clone. Edits
     * here therefore reach the shared params only when a button calls setContextParameter on them.
     */
    private fun initContext() {
        daigakuMst = appContext().daigakuMstData
        queryParams = appContext().queryParams.clone()

        // nk_type picks the single tab to restore. Any other value leaves all four lists empty,
        // the date views as laid out, and curTab at 0.
        val nkType = appContext().queryParams.nk_type
        if (nkType == SearchNkType.PUBLICTEST.value) {
            // タブIdに保存される
            publicKyotsuTestList = mutableListOf()
            // The public tab restores both nk1 and nk2, mirroring how setContextParameter writes
            // tab 1.
            publicKyotsuTestList.addAll(appContext().queryParams.nk1)
            publicKobetsuTestList = mutableListOf()
            publicKobetsuTestList.addAll(appContext().queryParams.nk2)
            curTab = 1
            // Stored dates are shown through getFormatDate. showDatePicker later parses these same
            // views with the yyyy/MM/dd pattern, and setContextParameter strips their slashes.
            findViewById<TextView>(R.id.tv_pubic_testday_from).text =
                    getFormatDate(appContext().queryParams.dtf)
            findViewById<TextView>(R.id.tv_pubic_testday_to).text =
                    getFormatDate(appContext().queryParams.dtt)
            findViewById<TextView>(R.id.tv_pubic_sendday_from).text =
                    getFormatDate(appContext().queryParams.edf)
            findViewById<TextView>(R.id.tv_pubic_sendday_to).text =
                    getFormatDate(appContext().queryParams.edt)
        } else if (nkType == SearchNkType.PRIVATEINDIVTEST.value) {
            // The private tab restores only nk2, just as setContextParameter writes only nk2 for
            // tab 2.
            privateKobetsuTestList = mutableListOf()
            privateKobetsuTestList.addAll(appContext().queryParams.nk2)
            curTab = 2
            findViewById<TextView>(R.id.tv_private_testday_from).text =
                    getFormatDate(appContext().queryParams.dtf)
            findViewById<TextView>(R.id.tv_private_testday_to).text =
                    getFormatDate(appContext().queryParams.dtt)
            findViewById<TextView>(R.id.tv_private_sendday_from).text =
                    getFormatDate(appContext().queryParams.edf)
            findViewById<TextView>(R.id.tv_private_sendday_to).text =
                    getFormatDate(appContext().queryParams.edt)
        } else if ((nkType == SearchNkType.PRIVATECOMMONTEST.value)) {
            // The private common tab restores only nk1, matching what setContextParameter writes
            // for tab 3.
            privateKyotsuTestList = mutableListOf()
            privateKyotsuTestList.addAll(appContext().queryParams.nk1)
            curTab = 3
            findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text =
                    getFormatDate(appContext().queryParams.dtf)
            findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text =
                    getFormatDate(appContext().queryParams.dtt)
            findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text =
                    getFormatDate(appContext().queryParams.edf)
            findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text =
                    getFormatDate(appContext().queryParams.edt)
        }

        // Only a placeholder: initView replaces it with searchResult.count once a reply arrives.
        daigakuCount = appContext().daigakuQueryCount

        // Reset so that the next initView redoes the first-load setup and the first query skips
        // resetTabItem.
        pageFlg = 0
    }

    /**
     * Called from the query callback and from the no-request branch of getDaigakuQueryResult. On
     * the first call it fixes the tab states, builds all four checklists from the restored lists
     * and attaches the click listeners. Every call then shows searchResult.count and hides the
     * progress overlay.
     */
    fun initView() {
        if (pageFlg == 0) {// 初回ロード要素
            setTabEnable()
            initPublicKyoutsuExpandableListView()
            initPublicKobetsuExpandableListView()
            initPrivateKobetsuExpandableListView()
            initPrivateKyotsuExpandableListView()

            initListener()
        }

        daigakuCount = searchResult.count
        // Example: a count of 12 shows the badge with "12" and enables the result button at full
        // opacity. A count of 0 hides the badge and dims the disabled button to 0.6.
        if (daigakuCount > 0) {
            findViewById<FrameLayout>(R.id.fl_count_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_result_count).text = daigakuCount.toString()
            findViewById<RelativeLayout>(R.id.rl_ittpan_button_group).isEnabled = true
            findViewById<RelativeLayout>(R.id.rl_ittpan_button_group).alpha = 1.0f
        } else {
            findViewById<FrameLayout>(R.id.fl_count_group).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_ittpan_button_group).isEnabled = false
            findViewById<RelativeLayout>(R.id.rl_ittpan_button_group).alpha = 0.6f
        }

        // From now on, getDaigakuQueryResult runs resetTabItem and initView skips the setup block.
        pageFlg = 1
        findViewById<FrameLayout>(R.id.fl_daigaku_ittpan_progressbar).visibility = View.GONE
    }

    /**
     * Tab clicks only switch the panel and curTab and send no query. The other tabs' filters are
     * cleared at the next query started from the new tab, not at the click itself.
     */
    fun initListener() {
        findViewById<ImageView>(R.id.iv_detail_return).setOnClickListener {
            this.finish()
        }

        findViewById<TextView>(R.id.tv_tab_public).setOnClickListener {
            curTab = 1
            switchTabStyle(1)
        }

        findViewById<TextView>(R.id.tv_tab_private).setOnClickListener {
            curTab = 2
            switchTabStyle(2)
        }

        findViewById<TextView>(R.id.tv_tab_junior).setOnClickListener {
            curTab = 3
            switchTabStyle(3)
        }

        findViewById<LinearLayout>(R.id.ll_pubic_testday_from_group).setOnClickListener {
            // The arguments are the tab id, which pair ("test" or "send") and which end ("from" or
            // "to"). showDatePicker and both of its dialog callbacks branch on exactly these
            // strings.
            showDatePicker(1, "test", "from")
        }

        findViewById<LinearLayout>(R.id.ll_pubic_testday_to_group).setOnClickListener {
            showDatePicker(1, "test", "to")
        }

        findViewById<LinearLayout>(R.id.ll_pubic_sendday_from_group).setOnClickListener {
            showDatePicker(1, "send", "from")
        }

        findViewById<LinearLayout>(R.id.ll_pubic_sendday_to_group).setOnClickListener {
            showDatePicker(1, "send", "to")
        }

        findViewById<LinearLayout>(R.id.ll_private_testday_from_group).setOnClickListener {
            showDatePicker(2, "test", "from")
        }

        findViewById<LinearLayout>(R.id.ll_private_testday_to_group).setOnClickListener {
            showDatePicker(2, "test", "to")
        }

        findViewById<LinearLayout>(R.id.ll_private_sendday_from_group).setOnClickListener {
            showDatePicker(2, "send", "from")
        }

        findViewById<LinearLayout>(R.id.ll_private_sendday_to_group).setOnClickListener {
            showDatePicker(2, "send", "to")
        }

        findViewById<LinearLayout>(R.id.ll_private_kyotsu_testday_from_group).setOnClickListener {
            showDatePicker(3, "test", "from")
        }

        findViewById<LinearLayout>(R.id.ll_private_kyotsu_testday_to_group).setOnClickListener {
            showDatePicker(3, "test", "to")
        }

        findViewById<LinearLayout>(R.id.ll_private_kyotsu_sendday_from_group).setOnClickListener {
            showDatePicker(3, "send", "from")
        }

        findViewById<LinearLayout>(R.id.ll_private_kyotsu_sendday_to_group).setOnClickListener {
            showDatePicker(3, "send", "to")
        }

        // 条件追加
        findViewById<TextView>(R.id.tv_condition_add).setOnClickListener {
            // Copies the count and the current tab's filters into the shared app-context objects,
            // then closes this screen.
            appContext().daigakuQueryCount = daigakuCount
            // ContextのqueryParamsに現在の条件を設定する
            setContextParameter(appContext().queryParams)
            this.finish()
        }

        // 結果を見る
        findViewById<RelativeLayout>(R.id.rl_ittpan_button_group).setOnClickListener {
            GA.event("daigaku_search_senbatsu_click")
            // Same copy as the condition button, but this screen stays open beneath the result
            // screen, so going back returns to the current picks.
            appContext().daigakuQueryCount = daigakuCount
            // Contextの検索クエリパラメータに現在の条件を設定する
            setContextParameter(appContext().queryParams)
            val intent = Intent(this, DaigakuSearchResultActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Chooses and styles the starting tab from the sk values of the cloned params. When sk is
     * non-empty, the three checks cover only-public, only-private, and both-or-neither, so exactly
     * one runs and it overrides any tab that initContext restored. When sk is empty, a tab
     * restored by initContext is kept.
     */
    private fun setTabEnable() {
        if (queryParams.sk != null && queryParams.sk.isNotEmpty()) {
            // 公立だけが選択されている場合、私大タブを非活性化
            if (queryParams.sk.contains(SearchSkType.PUBLICUNIV.value) &&
                    !queryParams.sk.contains(SearchSkType.PRIVATEUNIV.value)) {
                // Only the public value is present, so the private and junior tabs are disabled
                // and dimmed to 0.6.
                curTab = 1

                findViewById<TextView>(R.id.tv_tab_public).isSelected = true
                findViewById<TextView>(R.id.tv_tab_private).isSelected = false
                findViewById<TextView>(R.id.tv_tab_junior).isSelected = false

                findViewById<TextView>(R.id.tv_tab_public).isEnabled = true
                findViewById<TextView>(R.id.tv_tab_private).isEnabled = false
                findViewById<TextView>(R.id.tv_tab_junior).isEnabled = false

                findViewById<TextView>(R.id.tv_tab_public).alpha = 1.0f
                findViewById<TextView>(R.id.tv_tab_private).alpha = 0.6f
                findViewById<TextView>(R.id.tv_tab_junior).alpha = 0.6f

            }
            // 私大だけが選択されている場合 skが1つの場合、公立タブを非活性化
            if ((!queryParams.sk.contains(SearchSkType.PUBLICUNIV.value) &&
                            queryParams.sk.contains(SearchSkType.PRIVATEUNIV.value))) {
                // Only the private value is present, so the public tab is disabled and curTab
                // becomes 2.
                curTab = 2
                findViewById<TextView>(R.id.tv_tab_public).isEnabled = false
                findViewById<TextView>(R.id.tv_tab_private).isEnabled = true
                findViewById<TextView>(R.id.tv_tab_junior).isEnabled = true

                findViewById<TextView>(R.id.tv_tab_public).alpha = 0.6f
                findViewById<TextView>(R.id.tv_tab_private).alpha = 1.0f
                findViewById<TextView>(R.id.tv_tab_junior).alpha = 1.0f

                findViewById<TextView>(R.id.tv_tab_public).isSelected = false
                findViewById<TextView>(R.id.tv_tab_private).isSelected = true
                findViewById<TextView>(R.id.tv_tab_junior).isSelected = false

            }
            // 公立私大双方が選択されている、またはどちらも選択されていない場合
            if ((queryParams.sk.contains(SearchSkType.PUBLICUNIV.value) &&
                            queryParams.sk.contains(SearchSkType.PRIVATEUNIV.value)) ||
                    (!queryParams.sk.contains(SearchSkType.PUBLICUNIV.value) &&
                            !queryParams.sk.contains(SearchSkType.PRIVATEUNIV.value))) {
                // Both values or neither: all tabs are enabled and curTab is 1. The isSelected
                // values set just below are replaced by switchTabStyle(curTab) at the end.
                curTab = 1
                findViewById<TextView>(R.id.tv_tab_public).isEnabled = true
                findViewById<TextView>(R.id.tv_tab_private).isEnabled = true
                findViewById<TextView>(R.id.tv_tab_junior).isEnabled = true

                findViewById<TextView>(R.id.tv_tab_public).alpha = 1.0f
                findViewById<TextView>(R.id.tv_tab_private).alpha = 1.0f
                findViewById<TextView>(R.id.tv_tab_junior).alpha = 1.0f

                findViewById<TextView>(R.id.tv_tab_public).isSelected = false
                findViewById<TextView>(R.id.tv_tab_private).isSelected = true
                findViewById<TextView>(R.id.tv_tab_junior).isSelected = false

            }
        } else {
            // Reached only when sk is null or empty and initContext restored no tab.
            if (curTab == 0) {
                curTab = 1
                findViewById<TextView>(R.id.tv_tab_public).isEnabled = true
                findViewById<TextView>(R.id.tv_tab_private).isEnabled = true
                findViewById<TextView>(R.id.tv_tab_junior).isEnabled = true

                findViewById<TextView>(R.id.tv_tab_public).alpha = 1.0f
                findViewById<TextView>(R.id.tv_tab_private).alpha = 1.0f
                findViewById<TextView>(R.id.tv_tab_junior).alpha = 1.0f

                findViewById<TextView>(R.id.tv_tab_public).isSelected = true
                findViewById<TextView>(R.id.tv_tab_private).isSelected = false
                findViewById<TextView>(R.id.tv_tab_junior).isSelected = false

            }
        }
        // Final word on which tab looks selected and which content group is visible.
        switchTabStyle(curTab)
    }

    /**
     * Marks one tab as selected and shows only its content group. A tabId other than 1, 2 or 3
     * changes nothing.
     */
    private fun switchTabStyle(tabId: Int) {
        when (tabId) {
            1 -> {   // 公立トップ
                // タブ切り替え
                findViewById<TextView>(R.id.tv_tab_public).isSelected = true
                findViewById<TextView>(R.id.tv_tab_private).isSelected = false
                findViewById<TextView>(R.id.tv_tab_junior).isSelected = false
                // 中身の切り替え
                findViewById<LinearLayout>(R.id.ll_public_content_group).visibility =
                        View.VISIBLE // 公立のやつを開く
                findViewById<LinearLayout>(R.id.ll_private_content_group).visibility =
                        View.GONE
                findViewById<LinearLayout>(R.id.ll_private_kyotsu_content_group).visibility =
                        View.GONE
            }
            2 -> {   // 私大トップ
                findViewById<TextView>(R.id.tv_tab_public).isSelected = false
                findViewById<TextView>(R.id.tv_tab_private).isSelected = true
                findViewById<TextView>(R.id.tv_tab_junior).isSelected = false
                // 中身の切り替え
                findViewById<LinearLayout>(R.id.ll_public_content_group).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_private_content_group).visibility =
                        View.VISIBLE // 私大のやつを開く
                findViewById<LinearLayout>(R.id.ll_private_kyotsu_content_group).visibility =
                        View.GONE
            }
            3 -> {   // 私大共通テスト（短大）
                findViewById<TextView>(R.id.tv_tab_public).isSelected = false
                findViewById<TextView>(R.id.tv_tab_private).isSelected = false
                findViewById<TextView>(R.id.tv_tab_junior).isSelected = true
                // 中身の切り替え
                findViewById<LinearLayout>(R.id.ll_public_content_group).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_private_content_group).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_private_kyotsu_content_group).visibility =
                        View.VISIBLE // 私大共通テストのやつを開く
            }
        }
    }

    // 指定タブ以外の条件をクリアする
    private fun resetTabItem(tabId: Int) {
        // Replaces the other tabs' lists with new empty ones and rebuilds those checklists, so
        // each new adapter gets the new list and all its boxes start unchecked; it then empties
        // those tabs' date views. Example: tabId 2 keeps privateKobetsuTestList and the private
        // dates, and clears both public lists, privateKyotsuTestList, and the public and
        // private-common dates.
        when (tabId) {
            1 -> {   // 公立
                // 公立以外を初期化
                privateKyotsuTestList = mutableListOf()
                privateKobetsuTestList = mutableListOf()
                // 公立以外のexListViewを初期化、公立以外のtextviewを初期化
                initPrivateKobetsuExpandableListView()
                initPrivateKyotsuExpandableListView()
                findViewById<TextView>(R.id.tv_private_testday_from).text = ""
                findViewById<TextView>(R.id.tv_private_testday_to).text = ""
                findViewById<TextView>(R.id.tv_private_sendday_from).text = ""
                findViewById<TextView>(R.id.tv_private_sendday_to).text = ""
                findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text = ""
                findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text = ""
                findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text = ""
                findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text = ""
            }
            2 -> {   // 私大
                // 私大以外を初期化
                publicKyotsuTestList = mutableListOf()
                publicKobetsuTestList = mutableListOf()
                privateKyotsuTestList = mutableListOf()
                // 私大以外のexListViewを初期化、私大以外のtextviewを初期化
                initPublicKyoutsuExpandableListView()
                initPublicKobetsuExpandableListView()
                initPrivateKyotsuExpandableListView()
                findViewById<TextView>(R.id.tv_pubic_testday_from).text = ""
                findViewById<TextView>(R.id.tv_pubic_testday_to).text = ""
                findViewById<TextView>(R.id.tv_pubic_sendday_from).text = ""
                findViewById<TextView>(R.id.tv_pubic_sendday_to).text = ""
                findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text = ""
                findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text = ""
                findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text = ""
                findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text = ""
            }
            3 -> {   // 私大共通テスト（短大）
                // 私大共通テスト以外を初期化
                publicKyotsuTestList = mutableListOf()
                publicKobetsuTestList = mutableListOf()
                privateKobetsuTestList = mutableListOf()
                // 私大共通テスト以外のexListViewを初期化、私大共通テスト以外のtextviewを初期化
                initPublicKyoutsuExpandableListView()
                initPublicKobetsuExpandableListView()
                initPrivateKobetsuExpandableListView()
                findViewById<TextView>(R.id.tv_pubic_testday_from).text = ""
                findViewById<TextView>(R.id.tv_pubic_testday_to).text = ""
                findViewById<TextView>(R.id.tv_pubic_sendday_from).text = ""
                findViewById<TextView>(R.id.tv_pubic_sendday_to).text = ""
                findViewById<TextView>(R.id.tv_private_testday_from).text = ""
                findViewById<TextView>(R.id.tv_private_testday_to).text = ""
                findViewById<TextView>(R.id.tv_private_sendday_from).text = ""
                findViewById<TextView>(R.id.tv_private_sendday_to).text = ""
            }
        }
    }

    private fun initPublicKyoutsuExpandableListView() {
        // Drops every kyotsu_test group whose first item has the value "9999". Each group must
        // have at least one item, or items[0] throws.
        val groups = daigakuMst.kyotsu_test.filter { it.items[0].value != "9999" } // 指定のmstから表示しない項目を削除
        val children: MutableList<MutableList<DaigakuMstChildItem>> = mutableListOf()
        for (i in groups.indices) {
            val child: MutableList<DaigakuMstChildItem> = mutableListOf()
            // 各グループの最初の要素を「すべて」にする
            if (i != 0) {
                val allItem = DaigakuMstChildItem()
                allItem.isChecked = false
                allItem.label = "すべて"
                allItem.value = ""
                child.add(allItem)
            }
            // その他のデフォルト値のelementを追加
            var checkedCount = 0
            // Each real item becomes a fresh DaigakuMstChildItem, so toggling checks never changes
            // the master data.
            for (item in groups[i].items) {
                val childItem = DaigakuMstChildItem()
                childItem.label = item.label
                childItem.value = item.value
                // Boxes start checked from the values already in the list, which is how restored
                // filters reappear.
                if (publicKyotsuTestList.contains(item.value)) {
                    childItem.isChecked = true
                    checkedCount++
                } else {
                    childItem.isChecked = false
                }
                child.add(childItem)
            }
            // One child list is added per group in order, so children[i] lines up with groups[i]
            // and the click handler can index by groupPosition.
            children.add(child)
            // すべて is checked only when every real item is. Example: すべて plus 3 items, all 3
            // selected, gives checkedCount 3 == 4 - 1, so it is checked; with only 2 selected it
            // stays unchecked.
            if (i != 0) {
                if (checkedCount == 0) {
                    children[i][0].isChecked = false
                } else if (checkedCount == children[i].size - 1) {
                    children[i][0].isChecked = true
                } else {
                    children[i][0].isChecked = false
                }
            }
        }

        // The adapter gets the same publicKyotsuTestList object that the click handler edits. That
        // is why resetTabItem rebuilds this view after replacing the list.
        val adapter = DaigakuKobetsuTestExpandableListViewAdapter(this,
                groups.toMutableList(), children, publicKyotsuTestList)

        findViewById<NonScrollExpandableListView>(R.id.ev_public_kyotsu_test_list).
                setAdapter(adapter)

        // 折りたたみ、選択済みの項目があるグループを展開する
        findViewById<NonScrollExpandableListView>(R.id.ev_public_kyotsu_test_list).
                collapseGroup(0)
        // Expands each group holding at least one selected value. The break ends the scan of that
        // group at its first hit.
        for (i in children.indices) {
            for (j in children[i].indices) {
                if (publicKyotsuTestList.contains(children[i][j].value)) {
                    findViewById<NonScrollExpandableListView>(R.id.ev_public_kyotsu_test_list).expandGroup(i)
                    break
                }
            }
        }

        // Returning false leaves group clicks to the list's own expand and collapse handling.
        findViewById<NonScrollExpandableListView>(R.id.ev_public_kyotsu_test_list).
                setOnGroupClickListener { _, _, _, _ -> false }
        // The handler updates the shared child items and the list, then starts a new count query.
        // The redraw shows the new すべて and sibling states, and returning true marks the click as
        // handled.
        findViewById<NonScrollExpandableListView>(R.id.ev_public_kyotsu_test_list).
                setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
                    setPublicKyotsuTestChildChecked(
                        children, groupPosition, childPosition)
                    adapter.notifyDataSetChanged()
                    true
                }

        findViewById<NonScrollExpandableListView>(R.id.ev_public_kyotsu_test_list).
                setOnGroupCollapseListener { }

        findViewById<NonScrollExpandableListView>(R.id.ev_public_kyotsu_test_list).
                setOnGroupExpandListener { }
    }

    /**
     * Same build as the public common-test list, but over kobetsu_test with no groups dropped, and
     * tied to publicKobetsuTestList.
     */
    private fun initPublicKobetsuExpandableListView() {
        // 個別
        val kobetsuGroups = daigakuMst.kobetsu_test
        val kobetsuChildren: MutableList<MutableList<DaigakuMstChildItem>> = mutableListOf()
        for (i in kobetsuGroups.indices) {
            val child: MutableList<DaigakuMstChildItem> = mutableListOf()
            // 各グループの最初の要素を「すべて」にする
            if (i != 0) {
                val allItem = DaigakuMstChildItem()
                allItem.isChecked = false
                allItem.label = "すべて"
                allItem.value = ""
                child.add(allItem)
            }
            // その他のデフォルト値のelementを追加
            var checkedCount = 0
            for (item in kobetsuGroups[i].items) {
                val childItem = DaigakuMstChildItem()
                childItem.label = item.label
                childItem.value = item.value
                if (publicKobetsuTestList.contains(item.value)) {
                    childItem.isChecked = true
                    checkedCount++
                } else {
                    childItem.isChecked = false
                }
                child.add(childItem)
            }
            kobetsuChildren.add(child)
            if (i != 0) {
                if (checkedCount == 0) {
                    kobetsuChildren[i][0].isChecked = false
                } else if (checkedCount == kobetsuChildren[i].size - 1) {
                    kobetsuChildren[i][0].isChecked = true
                } else {
                    kobetsuChildren[i][0].isChecked = false
                }
            }
        }

        val kobetsuAdapter = DaigakuKobetsuTestExpandableListViewAdapter(this,
                kobetsuGroups.toMutableList(), kobetsuChildren, publicKobetsuTestList)
        findViewById<NonScrollExpandableListView>(R.id.ev_public_kobetsu_test_list).
                setAdapter(kobetsuAdapter)
        // 折りたたみ、選択済みの項目があるグループを展開する
        findViewById<NonScrollExpandableListView>(R.id.ev_public_kobetsu_test_list).
                collapseGroup(0)
        for (i in kobetsuChildren.indices) {
            for (j in kobetsuChildren[i].indices) {
                if (publicKobetsuTestList.contains(kobetsuChildren[i][j].value)) {
                    findViewById<NonScrollExpandableListView>(R.id.ev_public_kobetsu_test_list).expandGroup(i)
                    break
                }
            }
        }

        findViewById<NonScrollExpandableListView>(R.id.ev_public_kobetsu_test_list).
                setOnGroupClickListener { _, _, _, _ -> false }
        findViewById<NonScrollExpandableListView>(R.id.ev_public_kobetsu_test_list).
                setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
                    setPublicKobetsuTestChildChecked(kobetsuChildren,
                        groupPosition, childPosition)
                    kobetsuAdapter.notifyDataSetChanged()
                    true
                }

        findViewById<NonScrollExpandableListView>(R.id.ev_public_kobetsu_test_list).
                setOnGroupCollapseListener { }

        findViewById<NonScrollExpandableListView>(R.id.ev_public_kobetsu_test_list).
                setOnGroupExpandListener { }
    }

    /**
     * Builds a second checklist over the same kobetsu_test groups for the private tab. Its child
     * items are new objects, so checks here never show on the public list.
     */
    private fun initPrivateKobetsuExpandableListView() {
        // 個別
        val kobetsuGroups = daigakuMst.kobetsu_test
        val kobetsuChildren: MutableList<MutableList<DaigakuMstChildItem>> = mutableListOf()
        for (i in kobetsuGroups.indices) {
            val child: MutableList<DaigakuMstChildItem> = mutableListOf()
            // 各グループの最初の要素を「すべて」にする
            if (i != 0) {
                val allItem = DaigakuMstChildItem()
                allItem.isChecked = false
                allItem.label = "すべて"
                allItem.value = ""
                child.add(allItem)
            }
            // その他のデフォルト値のelementを追加
            var checkedCount = 0
            for (item in kobetsuGroups[i].items) {
                val childItem = DaigakuMstChildItem()
                childItem.label = item.label
                childItem.value = item.value
                if (privateKobetsuTestList.contains(item.value)) {
                    childItem.isChecked = true
                    checkedCount++
                } else {
                    childItem.isChecked = false
                }
                child.add(childItem)
            }
            kobetsuChildren.add(child)
            if (i != 0) {
                if (checkedCount == 0) {
                    kobetsuChildren[i][0].isChecked = false
                } else if (checkedCount == kobetsuChildren[i].size - 1) {
                    kobetsuChildren[i][0].isChecked = true
                } else {
                    kobetsuChildren[i][0].isChecked = false
                }
            }
        }

        val kobetsuAdapter = DaigakuKobetsuTestExpandableListViewAdapter(this,
                kobetsuGroups.toMutableList(), kobetsuChildren, privateKobetsuTestList)
        findViewById<NonScrollExpandableListView>(R.id.ev_private_kobetsu_test_list).
                setAdapter(kobetsuAdapter)
        // 折りたたみ、選択済みの項目があるグループを展開する
        findViewById<NonScrollExpandableListView>(R.id.ev_private_kobetsu_test_list).collapseGroup(0)
        for (i in kobetsuChildren.indices) {
            for (j in kobetsuChildren[i].indices) {
                if (privateKobetsuTestList.contains(kobetsuChildren[i][j].value)) {
                    findViewById<NonScrollExpandableListView>(R.id.ev_private_kobetsu_test_list).expandGroup(i)
                    break
                }
            }
        }

        findViewById<NonScrollExpandableListView>(R.id.ev_private_kobetsu_test_list).
                setOnGroupClickListener { _, _, _, _ -> false }
        findViewById<NonScrollExpandableListView>(R.id.ev_private_kobetsu_test_list).
                setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
                    setPrivateKobetsuTestChildChecked(kobetsuChildren, groupPosition,
                        childPosition)
                    kobetsuAdapter.notifyDataSetChanged()
                    true
                }

        findViewById<NonScrollExpandableListView>(R.id.ev_private_kobetsu_test_list).
                setOnGroupCollapseListener { }

        findViewById<NonScrollExpandableListView>(R.id.ev_private_kobetsu_test_list).
                setOnGroupExpandListener { }
    }

    /**
     * Private common-test checklist over kyotsu_test. Unlike the public one it drops no groups, so
     * group positions in the two lists can differ.
     */
    private fun initPrivateKyotsuExpandableListView() {
        // 共通
        val kyotsuGroups = daigakuMst.kyotsu_test
        val kyotsuChildren: MutableList<MutableList<DaigakuMstChildItem>> = mutableListOf()
        for (i in kyotsuGroups.indices) {
            val child: MutableList<DaigakuMstChildItem> = mutableListOf()
            // 各グループの最初の要素を「すべて」にする
            if (i != 0) {
                val allItem = DaigakuMstChildItem()
                allItem.isChecked = false
                allItem.label = "すべて"
                allItem.value = ""
                child.add(allItem)
            }
            // その他のデフォルト値のelementを追加
            var checkedCount = 0
            for (item in kyotsuGroups[i].items) {
                val childItem = DaigakuMstChildItem()
                childItem.label = item.label
                childItem.value = item.value
                if (privateKyotsuTestList.contains(item.value)) {
                    childItem.isChecked = true
                    checkedCount++
                } else {
                    childItem.isChecked = false
                }
                child.add(childItem)
            }
            kyotsuChildren.add(child)
            if (i != 0) {
                if (checkedCount == 0) {
                    kyotsuChildren[i][0].isChecked = false
                } else if (checkedCount == kyotsuChildren[i].size - 1) {
                    kyotsuChildren[i][0].isChecked = true
                } else {
                    kyotsuChildren[i][0].isChecked = false
                }
            }
        }

        val kyotsuAdapter = DaigakuKobetsuTestExpandableListViewAdapter(this,
                kyotsuGroups.toMutableList(), kyotsuChildren, privateKyotsuTestList)
        findViewById<NonScrollExpandableListView>(R.id.ev_private_kyotsu_test_list).
                setAdapter(kyotsuAdapter)
        // 折りたたみ、選択済みの項目があるグループを展開する
        findViewById<NonScrollExpandableListView>(R.id.ev_private_kyotsu_test_list).collapseGroup(0)
        for (i in kyotsuChildren.indices) {
            for (j in kyotsuChildren[i].indices) {
                if (privateKyotsuTestList.contains(kyotsuChildren[i][j].value)) {
                    findViewById<NonScrollExpandableListView>(R.id.ev_private_kyotsu_test_list).expandGroup(i)
                    break
                }
            }
        }

        findViewById<NonScrollExpandableListView>(R.id.ev_private_kyotsu_test_list).
                setOnGroupClickListener { _, _, _, _ -> false }
        findViewById<NonScrollExpandableListView>(R.id.ev_private_kyotsu_test_list).
                setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
                    setPrivateKyotsuTestChildChecked(kyotsuChildren,
                        groupPosition, childPosition)
                    kyotsuAdapter.notifyDataSetChanged()
                    true
                }

        findViewById<NonScrollExpandableListView>(R.id.ev_private_kyotsu_test_list).
                setOnGroupCollapseListener { }

        findViewById<NonScrollExpandableListView>(R.id.ev_private_kyotsu_test_list).
                setOnGroupExpandListener { }
    }

    /**
     * Toggles the tapped public common-test item, keeps publicKyotsuTestList and the すべて rows in
     * step, and sends a new count query. curTab is set to 1 first, so that query keeps this tab
     * and resets the others.
     */
    private fun setPublicKyotsuTestChildChecked(childs: MutableList<MutableList<DaigakuMstChildItem>>,
                                                groupPos: Int, childPos: Int) {
        val curItem = childs[groupPos][childPos]
        val curChilds = childs[groupPos]
        // The tap is applied before any branch, and curStatus keeps the new state, because the
        // group 0 loop below unchecks every row including this one.
        curItem.isChecked = !curItem.isChecked
        val curStatus = curItem.isChecked
        curTab = 1
        // Group 0 is exclusive. Example: A is checked and B is tapped. B turns true, the loop
        // unchecks A and B and removes both values, then only B is checked and added. Tapping the
        // checked item leaves the group empty.
        if (groupPos == 0) { // 先頭グループは単一選択（他のアイテムと排他的）、
            for (child in curChilds) { // すべてのレコード着脱を一括する。
                child.isChecked = false
                publicKyotsuTestList.remove(child.value)
            }
            if (curStatus) {
                curItem.isChecked = curStatus
                publicKyotsuTestList.add(curItem.value)
            }
        } else {
            // Child 0 is すべて. Checking it checks every row and adds each non-blank value not yet
            // present; unchecking it removes every row's value.
            if (childPos == 0) {
                // 選択状態になった場合は「すべて」も含めて全部選択状態にしたい。
                if (curItem.isChecked) {
                    for (child in curChilds) {
                        child.isChecked = true
                        if (child.value.isNotBlank() && !publicKyotsuTestList.contains(child.value)) {
                            publicKyotsuTestList.add(child.value)
                        }
                    }
                } else {
                    for (child in curChilds) { // すべてのレコード着脱を一括する。
                        child.isChecked = false
                        publicKyotsuTestList.remove(child.value)
                    }
                }
            } else {
                if (curItem.isChecked) {
                    publicKyotsuTestList.add(curItem.value)
                } else {
                    publicKyotsuTestList.remove(curItem.value)
                }
                var checkedCount = 0
                for (child in curChilds) {
                    if (child.isChecked) {
                        if (child.value.isNotBlank()) {
                            checkedCount++
                        }
                    }
                }
                // Recomputes すべて from the real items. Example: すべて plus 2 items, both checked,
                // gives 2 == 3 - 1, so すべて is checked.
                curChilds[0].isChecked = checkedCount == curChilds.size - 1
            }
        }
        // Every tap sends a request; latestQuery makes sure only the last reply is shown.
        getDaigakuQueryResult()
    }

    /**
     * Same rules applied to publicKobetsuTestList, with curTab 1. Each add here first checks
     * whether the value is already present.
     */
    private fun setPublicKobetsuTestChildChecked(childs: MutableList<MutableList<DaigakuMstChildItem>>,
                                                 groupPos: Int, childPos: Int) {
        val curItem = childs[groupPos][childPos]
        val curChilds = childs[groupPos]
        curItem.isChecked = !curItem.isChecked
        val curStatus = curItem.isChecked
        curTab = 1
        if (groupPos == 0) { // 先頭グループは単一選択（他のアイテムと排他的）、
            for (child in curChilds) { // すべてのレコード着脱を一括する。
                child.isChecked = false
                publicKobetsuTestList.remove(child.value)
            }
            if (curStatus) {
                curItem.isChecked = curStatus
                if (!publicKobetsuTestList.contains(curItem.value)) {
                    publicKobetsuTestList.add(curItem.value)
                }
            }
        } else {
            if (childPos == 0) {
                // 選択状態になった場合は「すべて」も含めて全部選択状態にしたい。
                if (curItem.isChecked) {
                    for (child in curChilds) {
                        child.isChecked = true
                        if (child.value.isNotBlank()) {
                            if (!publicKobetsuTestList.contains(child.value)) {
                                publicKobetsuTestList.add(child.value)
                            }
                        }
                    }
                } else {
                    for (child in curChilds) { // すべてのレコード着脱を一括する。
                        child.isChecked = false
                        publicKobetsuTestList.remove(child.value)
                    }
                }
            } else {
                if (curItem.isChecked) {
                    if (!publicKobetsuTestList.contains(curItem.value)) {
                        publicKobetsuTestList.add(curItem.value)
                    }
                } else {
                    publicKobetsuTestList.remove(curItem.value)
                }
                var checkedCount = 0
                for (child in curChilds) {
                    if (child.isChecked) {
                        if (child.value.isNotBlank()) {
                            checkedCount++
                        }
                    }
                }
                curChilds[0].isChecked = checkedCount == curChilds.size - 1
            }
        }
        getDaigakuQueryResult()
    }

    /**
     * Same rules applied to privateKobetsuTestList. curTab 2 makes the next query clear the public
     * and private-common filters.
     */
    private fun setPrivateKobetsuTestChildChecked(childs: MutableList<MutableList<DaigakuMstChildItem>>,
                                                  groupPos: Int, childPos: Int) {
        val curItem = childs[groupPos][childPos]
        val curChilds = childs[groupPos]
        curItem.isChecked = !curItem.isChecked
        val curStatus = curItem.isChecked
        curTab = 2
        if (groupPos == 0) { // 先頭グループは単一選択（他のアイテムと排他的）、
            for (child in curChilds) { // すべてのレコード着脱を一括する。
                child.isChecked = false
                privateKobetsuTestList.remove(child.value)
            }
            if (curStatus) {
                curItem.isChecked = curStatus
                if (!privateKobetsuTestList.contains(curItem.value)) {
                    privateKobetsuTestList.add(curItem.value)
                }
            }
        } else {
            if (childPos == 0) {
                // 選択状態になった場合は「すべて」も含めて全部選択状態にしたい。
                if (curItem.isChecked) {
                    for (child in curChilds) {
                        child.isChecked = true
                        if (child.value.isNotBlank()) {
                            if (!privateKobetsuTestList.contains(child.value)) {
                                privateKobetsuTestList.add(child.value)
                            }
                        }
                    }
                } else {
                    for (child in curChilds) { // すべてのレコード着脱を一括する。
                        child.isChecked = false
                        privateKobetsuTestList.remove(child.value)
                    }
                }
            } else {
                if (curItem.isChecked) {
                    if (!privateKobetsuTestList.contains(curItem.value)) {
                        privateKobetsuTestList.add(curItem.value)
                    }
                } else {
                    privateKobetsuTestList.remove(curItem.value)
                }
                var checkedCount = 0
                for (child in curChilds) {
                    if (child.isChecked) {
                        if (child.value.isNotBlank()) {
                            checkedCount++
                        }
                    }
                }
                curChilds[0].isChecked = checkedCount == curChilds.size - 1
            }
        }
        getDaigakuQueryResult()
    }

    /**
     * Same rules applied to privateKyotsuTestList. curTab 3 makes the next query clear the public
     * and private individual filters.
     */
    private fun setPrivateKyotsuTestChildChecked(childs: MutableList<MutableList<DaigakuMstChildItem>>,
                                                 groupPos: Int, childPos: Int) {
        val curItem = childs[groupPos][childPos]
        val curChilds = childs[groupPos]
        curItem.isChecked = !curItem.isChecked
        val curStatus = curItem.isChecked
        curTab = 3
        if (groupPos == 0) { // 先頭グループは単一選択（他のアイテムと排他的）、
            for (child in curChilds) { // すべてのレコード着脱を一括する。
                child.isChecked = false
                privateKyotsuTestList.remove(child.value)
            }
            if (curStatus) {
                curItem.isChecked = curStatus
                if (!privateKyotsuTestList.contains(curItem.value)) {
                    privateKyotsuTestList.add(curItem.value)
                }
            }
        } else {
            if (childPos == 0) {
                // 選択状態になった場合は「すべて」も含めて全部選択状態にしたい。
                if (curItem.isChecked) {
                    for (child in curChilds) {
                        child.isChecked = true
                        if (child.value.isNotBlank()) {
                            if (!privateKyotsuTestList.contains(child.value)) {
                                privateKyotsuTestList.add(child.value)
                            }
                        }
                    }
                } else {
                    for (child in curChilds) { // すべてのレコード着脱を一括する。
                        child.isChecked = false
                        privateKyotsuTestList.remove(child.value)
                    }
                }
            } else {
                if (curItem.isChecked) {
                    if (!privateKyotsuTestList.contains(curItem.value)) {
                        privateKyotsuTestList.add(curItem.value)
                    }
                } else {
                    privateKyotsuTestList.remove(curItem.value)
                }
                var checkedCount = 0
                for (child in curChilds) {
                    if (child.isChecked) {
                        if (child.value.isNotBlank()) {
                            checkedCount++
                        }
                    }
                }
                curChilds[0].isChecked = checkedCount == curChilds.size - 1
            }
        }
        getDaigakuQueryResult()
    }

    /**
     * The most recent request sent. Replies from any other request are ignored, and it is set to
     * null when no request is sent.
     */
    private var latestQuery: DaigakuQuery? = null

    private val daigakuQueryResultInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Identity check. If the filters change twice before the first reply arrives, that
            // first reply no longer matches latestQuery and is dropped, so an older count cannot
            // overwrite a newer one.
            if (base !== latestQuery) return
            if (!base.success) {
                Logger.e("get daigaku data failed")
                netError()
                return
            }
            // Assumes a successful request always carries searchResult; the !! throws otherwise.
            searchResult = base.searchResult!!
            // A request that succeeded but returns a status other than "success" still ends in the
            // error dialog.
            if (searchResult.status != "success") {
                Logger.e("get daigaku data failed")
                netError()
                return
            }
            this@DaigakuSearchIttpanSenbatsuActivity.initView()
        }
    }

    /**
     * Central refresh, run after every filter change. It syncs the panel to curTab, wipes the
     * other tabs after the first load, and writes the current tab into queryParams. It then either
     * sends a count request or, when diffQueryParameters returns true for queryParams against a
     * freshly built DaigakuQueryParams, sends nothing and shows a zero state.
     */
    private fun getDaigakuQueryResult() {
        switchTabStyle(curTab)
        // 現在のタブ以外の条件設定エリアをクリアする
        if (pageFlg != 0) {// 初回ロード以外
            // Example: a date picked on tab 3 sets curTab to 3, so the public and private
            // individual lists and dates are cleared here. Only one tab's filters survive a query.
            resetTabItem(curTab)
        }
        // 一般選抜大学クエリの追加処理
        val queryParamsCompare = DaigakuQueryParams()

        // Writes into the member clone, not into appContext().
        setContextParameter(queryParams)

        // Enabled before any reply; initView or the branch below sets the final state.
        findViewById<RelativeLayout>(R.id.rl_ittpan_button_group).isEnabled = true
        findViewById<RelativeLayout>(R.id.rl_ittpan_button_group).alpha = 1.0f

        // When diffQueryParameters returns false, the overlay is shown and a count request is
        // sent.
        if (!diffQueryParameters(queryParams, queryParamsCompare)) {
            findViewById<FrameLayout>(R.id.fl_daigaku_ittpan_progressbar).visibility = View.VISIBLE

            // count is set to "1" on every request sent from here.
            queryParams.count = "1"
            val query = DaigakuQuery(daigakuQueryResultInfo, this, queryParams)
            // Recorded before execute so that the callback can match its reply.
            latestQuery = query
            query.execute()
        } else {
            latestQuery = null
            // initView runs first so that a first load still builds the tabs, lists and listeners.
            // The lines after it then override its count display, which would otherwise show the
            // previous searchResult.
            initView()
            daigakuCount = 0
            findViewById<RelativeLayout>(R.id.rl_ittpan_button_group).isEnabled = false
            findViewById<RelativeLayout>(R.id.rl_ittpan_button_group).alpha = 0.6f
            findViewById<FrameLayout>(R.id.fl_count_group).visibility = View.GONE
        }
    }

    /**
     * Fills the given params from the current tab only. The checked values go to nk1 and nk2, and
     * the four date views go to dtf, dtt, edf and edt with their slashes removed. It is called on
     * the member clone before each query and on appContext().queryParams by the two buttons.
     */
    private fun setContextParameter(queryParams: DaigakuQueryParams) {
        // st, sh, ap, ef and et are emptied on every call, including on the shared params when a
        // button calls this.
        queryParams.st = arrayOf()
        queryParams.sh = arrayOf()
        queryParams.ap = arrayOf()
        queryParams.ef = ""
        queryParams.et = ""

        when (curTab) {
            1 -> {   // 公立トップ
                // nk_type stays empty when the tab has no checked values and all four date views
                // are blank; otherwise it is set to the tab's value.
                if (publicKyotsuTestList.isEmpty() && publicKobetsuTestList.isEmpty() &&
                        findViewById<TextView>(R.id.tv_pubic_testday_from).text.toString().isBlank() &&
                        findViewById<TextView>(R.id.tv_pubic_testday_to).text.toString().isBlank() &&
                        findViewById<TextView>(R.id.tv_pubic_sendday_from).text.toString().isBlank() &&
                        findViewById<TextView>(R.id.tv_pubic_sendday_to).text.toString().isBlank()) {
                    queryParams.nk_type = ""
                } else {
                    queryParams.nk_type = SearchNkType.PUBLICTEST.value
                }
                queryParams.nk1 = arrayOf()
                queryParams.nk1 = publicKyotsuTestList.toTypedArray()
                queryParams.nk2 = arrayOf()
                queryParams.nk2 = publicKobetsuTestList.toTypedArray()
                // Example: a view showing text in yyyy/MM/dd form is sent as yyyyMMdd, and a blank
                // view is sent blank.
                queryParams.dtf = findViewById<TextView>(R.id.tv_pubic_testday_from).text.
                        toString().replace("/", "")
                queryParams.dtt = findViewById<TextView>(R.id.tv_pubic_testday_to).text.
                        toString().replace("/", "")
                queryParams.edf = findViewById<TextView>(R.id.tv_pubic_sendday_from).text.
                        toString().replace("/", "")
                queryParams.edt = findViewById<TextView>(R.id.tv_pubic_sendday_to).text.
                        toString().replace("/", "")
            }
            2 -> {   // 私大トップ
                // Tab 2 judges emptiness by privateKobetsuTestList alone, since that is the only
                // list it sends.
                if (privateKobetsuTestList.isEmpty() &&
                        findViewById<TextView>(R.id.tv_private_testday_from).text.toString().isBlank() &&
                        findViewById<TextView>(R.id.tv_private_testday_to).text.toString().isBlank() &&
                        findViewById<TextView>(R.id.tv_private_sendday_from).text.toString().isBlank() &&
                        findViewById<TextView>(R.id.tv_private_sendday_to).text.toString().isBlank()) {
                    queryParams.nk_type = ""
                } else {
                    queryParams.nk_type = SearchNkType.PRIVATEINDIVTEST.value
                }

                // The private tab sends nothing in nk1.
                queryParams.nk1 = arrayOf()
                queryParams.nk2 = arrayOf()
                queryParams.nk2 = privateKobetsuTestList.toTypedArray()
                queryParams.dtf = findViewById<TextView>(R.id.tv_private_testday_from).text.
                        toString().replace("/", "")
                queryParams.dtt = findViewById<TextView>(R.id.tv_private_testday_to).text.
                        toString().replace("/", "")
                queryParams.edf = findViewById<TextView>(R.id.tv_private_sendday_from).text.
                        toString().replace("/", "")
                queryParams.edt = findViewById<TextView>(R.id.tv_private_sendday_to).text.
                        toString().replace("/", "")
            }
            3 -> {   // 私大共通テスト（短大）
                if (privateKyotsuTestList.isEmpty() &&
                        findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text.toString().isBlank() &&
                        findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text.toString().isBlank() &&
                        findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text.toString().isBlank() &&
                        findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text.toString().isBlank()) {
                    queryParams.nk_type = ""
                } else {
                    queryParams.nk_type = SearchNkType.PRIVATECOMMONTEST.value
                }
                queryParams.nk1 = arrayOf()
                queryParams.nk1 = privateKyotsuTestList.toTypedArray()
                // The private common tab sends nothing in nk2.
                queryParams.nk2 = arrayOf()
                queryParams.dtf = findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text.
                        toString().replace("/", "")
                queryParams.dtt = findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text.
                        toString().replace("/", "")
                queryParams.edf = findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text.
                        toString().replace("/", "")
                queryParams.edt = findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text.
                        toString().replace("/", "")
            }
        }
    }

    /**
     * Opens a date dialog for one end of one range. For a "from" end, the lower bound is today and
     * the upper bound is the filled "to" date. For a "to" end, the lower bound is the filled
     * "from" date, or today when it is blank. Picking or clearing a date sets curTab to tabId and
     * reruns the query.
     */
    private fun showDatePicker(tabId: Int, dateType: String, datePos: String) {
        var maxDate: Date? = null
        // Starts at now; the branches below move it to the field's current date so the dialog
        // opens there.
        val curcal = Calendar.getInstance()

        // mindate
        var minDate = curcal.time

        when (tabId) {
            1 -> {   // 公立トップ
                if (dateType == "test") {
                    if (datePos == "from") {
                        // Opens on the current "from" value, or on today when it is blank.
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_pubic_testday_from).text.toString())
                        // An upper bound is applied only when the matching "to" view is filled.
                        if (!findViewById<TextView>(R.id.tv_pubic_testday_to).text.toString().isBlank()) {
                            maxDate = getMaxDate(findViewById<TextView>(R.id.tv_pubic_testday_to).
                                    text.toString())
                        }
                    }
                    if (datePos == "to") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_pubic_testday_to).text.toString())
                        // A blank "from" makes today the lower bound.
                        minDate = getMinDate(
                                findViewById<TextView>(R.id.tv_pubic_testday_from).text.toString())
                    }
                } else if (dateType == "send") {
                    if (datePos == "from") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_pubic_sendday_from).text.toString())
                        if (!findViewById<TextView>(R.id.tv_pubic_sendday_to).text.toString().isBlank()) {
                            maxDate = getMaxDate(findViewById<TextView>(R.id.tv_pubic_sendday_to).text.toString())
                        }
                    }
                    if (datePos == "to") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_pubic_sendday_to).text.toString())
                        minDate = getMinDate(findViewById<TextView>(R.id.tv_pubic_sendday_from).text.toString())
                    }
                }
            }
            2 -> {   // 私大トップ
                if (dateType == "test") {
                    if (datePos == "from") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_private_testday_from).text.toString())
                        if (!findViewById<TextView>(R.id.tv_private_testday_to).text.toString().isBlank()) {
                            maxDate = getMaxDate(findViewById<TextView>(R.id.tv_private_testday_to).text.toString())
                        }
                    }
                    if (datePos == "to") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_private_testday_to).text.toString())
                        minDate = getMinDate(findViewById<TextView>(R.id.tv_private_testday_from).text.toString())
                    }
                } else if (dateType == "send") {
                    if (datePos == "from") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_private_sendday_from).text.toString())
                        if (!findViewById<TextView>(R.id.tv_private_sendday_to).text.toString().isBlank()) {
                            maxDate = getMaxDate(findViewById<TextView>(R.id.tv_private_sendday_to).text.toString())
                        }
                    }
                    if (datePos == "to") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_private_sendday_to).text.toString())
                        minDate = getMinDate(findViewById<TextView>(R.id.tv_private_sendday_from).text.toString())
                    }
                }
            }
            3 -> {   // 私大共通テスト（短大）
                if (dateType == "test") {
                    if (datePos == "from") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text.toString())
                        if (!findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text.toString().isBlank()) {
                            maxDate = getMaxDate(findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text.toString())
                        }
                    }
                    if (datePos == "to") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text.toString())
                        minDate = getMinDate(findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text.toString())
                    }
                } else if (dateType == "send") {
                    if (datePos == "from") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text.toString())
                        if (!findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text.toString().isBlank()) {
                            maxDate = getMaxDate(findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text.toString())
                        }
                    }
                    if (datePos == "to") {
                        curcal.time = getSelectedDate(
                                findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text.toString())
                        minDate = getMinDate(findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text.toString())
                    }
                }
            }
        }

        // The listener runs only when the user confirms. The year, month and day passed last give
        // the starting date, taken from curcal.
        val dpDialog: DatePickerDialog =
                DatePickerDialog(this,
                        { _, year, month, dayOfMonth ->
                            curTab = tabId
                            // DatePicker months are zero-based, so month 0, day 7 is written as
                            // year/01/07.
                            val dateString = String.format("%d/%02d/%02d", year, (month + 1), dayOfMonth)
                            when (tabId) {
                                1 -> {   // 公立トップ
                                    if (dateType == "test") {
                                        if (datePos == "from") {
                                            findViewById<TextView>(R.id.tv_pubic_testday_from).text = dateString
                                        }
                                        if (datePos == "to") {
                                            findViewById<TextView>(R.id.tv_pubic_testday_to).text = dateString
                                        }
                                        // テスト日を選択したので発送日は削除
                                        if (findViewById<TextView>(R.id.tv_pubic_testday_from).text.isBlank() &&
                                                findViewById<TextView>(R.id.tv_pubic_testday_to).text.isBlank()) {

                                        } else {
                                            // Always reached, because a date was just written into
                                            // this pair and the blank check above never holds. On
                                            // each tab, test dates and send dates are mutually
                                            // exclusive.
                                            findViewById<TextView>(R.id.tv_pubic_sendday_from).text = ""
                                            findViewById<TextView>(R.id.tv_pubic_sendday_to).text = ""
                                        }
                                    } else if (dateType == "send") {
                                        if (datePos == "from") {
                                            findViewById<TextView>(R.id.tv_pubic_sendday_from).text = dateString
                                        }
                                        if (datePos == "to") {
                                            findViewById<TextView>(R.id.tv_pubic_sendday_to).text = dateString
                                        }
                                        // 発送日を選択したのでテスト日を削除
                                        if (findViewById<TextView>(R.id.tv_pubic_sendday_from).text.isBlank() &&
                                                findViewById<TextView>(R.id.tv_pubic_sendday_to).text.isBlank()) {
                                            //
                                        } else {
                                            // Likewise, setting a public send date clears both
                                            // public test dates.
                                            findViewById<TextView>(R.id.tv_pubic_testday_from).text = ""
                                            findViewById<TextView>(R.id.tv_pubic_testday_to).text = ""
                                        }
                                    }
                                }
                                2 -> {   // 私大トップ
                                    if (dateType == "test") {
                                        if (datePos == "from") {
                                            findViewById<TextView>(R.id.tv_private_testday_from).text = dateString
                                        }
                                        if (datePos == "to") {
                                            findViewById<TextView>(R.id.tv_private_testday_to).text = dateString
                                        }
                                        // 私大のテスト日を選択したので、発送日を削除
                                        if (findViewById<TextView>(R.id.tv_private_testday_from).text.isBlank() &&
                                                findViewById<TextView>(R.id.tv_private_testday_to).text.isBlank()) {
                                            //
                                        } else {
                                            // A private test date clears both private send dates.
                                            findViewById<TextView>(R.id.tv_private_sendday_from).text = ""
                                            findViewById<TextView>(R.id.tv_private_sendday_to).text = ""
                                        }
                                    } else if (dateType == "send") {
                                        if (datePos == "from") {
                                            findViewById<TextView>(R.id.tv_private_sendday_from).text = dateString
                                        }
                                        if (datePos == "to") {
                                            findViewById<TextView>(R.id.tv_private_sendday_to).text = dateString
                                        }
                                        // 私大の発送日を選択したので、テスト日を削除
                                        if (findViewById<TextView>(R.id.tv_private_sendday_from).text.isBlank() &&
                                                findViewById<TextView>(R.id.tv_private_sendday_to).text.isBlank()) {
                                            //
                                        } else {
                                            // A private send date clears both private test dates.
                                            findViewById<TextView>(R.id.tv_private_testday_from).text = ""
                                            findViewById<TextView>(R.id.tv_private_testday_to).text = ""
                                        }
                                    }
                                }
                                3 -> {   // 私大共通テスト（短大）
                                    if (dateType == "test") {
                                        if (datePos == "from") {
                                            findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text = dateString
                                        }
                                        if (datePos == "to") {
                                            findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text = dateString
                                        }
                                        if (findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text.isBlank() &&
                                                findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text.isBlank()) {
                                            //
                                        } else {
                                            // On the private common tab, a test date also clears
                                            // both send dates.
                                            findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text = ""
                                            findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text = ""
                                        }
                                    } else if (dateType == "send") {
                                        if (datePos == "from") {
                                            findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text = dateString
                                        }
                                        if (datePos == "to") {
                                            findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text = dateString
                                        }
                                        if (findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text.isBlank() &&
                                                findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text.isBlank()) {
                                            //
                                        } else {
                                            // A private common send date clears both private
                                            // common test dates.
                                            findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text = ""
                                            findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text = ""
                                        }
                                    }
                                }
                            }
                            // Sends a new count. Because curTab was set to tabId, this query
                            // clears the other tabs' filters.
                            getDaigakuQueryResult()
                        }, curcal.get(Calendar.YEAR), curcal.get(Calendar.MONTH), curcal.get(Calendar.DAY_OF_MONTH))

        if (maxDate != null) {
            // Date.time gives milliseconds, the unit that DatePicker bounds take.
            dpDialog.datePicker.maxDate = maxDate.time
        }
        // The lower bound is always set, so it is at least today or the filled "from" date.
        dpDialog.datePicker.minDate = minDate.time
        // Clear empties only this one field, leaves the other pair untouched, and then reruns the
        // query just as a pick does.
        dpDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                "Clear") { _, _ ->
            curTab = tabId
            when (tabId) {
                1 -> {   // 公立トップ
                    if (dateType == "test") {
                        if (datePos == "from") {
                            findViewById<TextView>(R.id.tv_pubic_testday_from).text = ""
                        }
                        if (datePos == "to") {
                            findViewById<TextView>(R.id.tv_pubic_testday_to).text = ""
                        }
                    } else if (dateType == "send") {
                        if (datePos == "from") {
                            findViewById<TextView>(R.id.tv_pubic_sendday_from).text = ""
                        }
                        if (datePos == "to") {
                            findViewById<TextView>(R.id.tv_pubic_sendday_to).text = ""
                        }
                    }
                }
                2 -> {   // 私大トップ
                    if (dateType == "test") {
                        if (datePos == "from") {
                            findViewById<TextView>(R.id.tv_private_testday_from).text = ""
                        }
                        if (datePos == "to") {
                            findViewById<TextView>(R.id.tv_private_testday_to).text = ""
                        }
                    } else if (dateType == "send") {
                        if (datePos == "from") {
                            findViewById<TextView>(R.id.tv_private_sendday_from).text = ""
                        }
                        if (datePos == "to") {
                            findViewById<TextView>(R.id.tv_private_sendday_to).text = ""
                        }
                    }
                }
                3 -> {   // 私大共通テスト（短大）
                    if (dateType == "test") {
                        if (datePos == "from") {
                            findViewById<TextView>(R.id.tv_private_kyotsu_testday_from).text = ""
                        }
                        if (datePos == "to") {
                            findViewById<TextView>(R.id.tv_private_kyotsu_testday_to).text = ""
                        }
                    } else if (dateType == "send") {
                        if (datePos == "from") {
                            findViewById<TextView>(R.id.tv_private_kyotsu_sendday_from).text = ""
                        }
                        if (datePos == "to") {
                            findViewById<TextView>(R.id.tv_private_kyotsu_sendday_to).text = ""
                        }
                    }
                }
            }
            getDaigakuQueryResult()
        }
        dpDialog.show()
    }

    /**
     * A blank string means today. Any other text must match yyyy/MM/dd, or parse throws.
     */
    private fun getSelectedDate(dateStr:String) : Date {
        return if (dateStr.isBlank()) {
            Calendar.getInstance().time
        } else {
            val sdf = SimpleDateFormat("yyyy/MM/dd")
            sdf.parse(dateStr)
        }
    }

    /**
     * Gives the same result as getSelectedDate and is used for lower bounds.
     */
    private fun getMinDate(dateStr:String) : Date {
        return if (dateStr.isBlank()) {
            Calendar.getInstance().time
        } else {
            val sdf = SimpleDateFormat("yyyy/MM/dd")
            sdf.parse(dateStr)
        }
    }

    /**
     * A blank string gives the last day of the current month; any other text is parsed as
     * yyyy/MM/dd.
     */
    private fun getMaxDate(dateStr:String) : Date {
        return if (dateStr.isBlank()) {
            setLastDateOfMonth()
        } else {
            val sdf = SimpleDateFormat("yyyy/MM/dd")
            sdf.parse(dateStr)
        }
    }

    /**
     * Worked case for a 30-day month: move to day 1 of this month, then to day 1 of next month,
     * then set day 0. A lenient Calendar rolls day 0 back to the 30th of this month.
     */
    private fun setLastDateOfMonth() : Date {
        // 今月の最終日を取得
        val maxCalendar = Calendar.getInstance()
        maxCalendar.set(Calendar.DAY_OF_MONTH, 1)
        maxCalendar.add(Calendar.MONTH, 1)
        maxCalendar.set(Calendar.DAY_OF_MONTH, 0)

        return maxCalendar.time
    }

    /**
     * Hides the overlay and shows a dialog titled 通信エラー that cannot be cancelled and asks the user
     * to check the network and retry. Pressing OK closes the screen without copying the filters
     * back to appContext().
     */
    fun netError(){
        findViewById<FrameLayout>(R.id.fl_daigaku_ittpan_progressbar).visibility = View.GONE
        val errMsg = "通信エラー"
        AlertDialog.Builder(this)
                .setTitle(errMsg)
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    finish()
                }
                .create()?.show()
    }
}
