/*
 * Runs one questionnaire step in which the user checks academic fields in a two-level expandable
 * list, or marks the choice as undecided, and then saves the answer to the server. On each resume
 * the shared selection and the cached field master are read from appContext(). The checked values
 * are copied into gakumonList, and the list is built the first time only. Every toggle changes
 * gakumonList and then recomputes the step object, the progress bar and the next button, always in
 * that order. Next writes the step into the shared selection and posts it, and the save callback
 * picks the following screen. Back puts the snapshot taken at init back into the shared data.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.DaigakuMstQuery
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstChildItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstGroupItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepFive
import kotlinx.android.synthetic.main.activity_monshin_gakumon.*
import unnamed.DaigakuExpandableListViewAdapter

class MonshinGakumonActivity : ManabiBaseActivity() {
    /**
     * 0 until the first initView builds the list, then 1, so later resumes reuse the existing
     * adapter instead of rebuilding it.
     */
    var pageFlg = 0
    var monshinSelected = MonshinSelectModel()
    var monshinStepFive = MonshinStepFive()
    /**
     * Snapshot of the shared step-five values taken at init. Back restores it, which discards the
     * edits made on this screen.
     */
    var monshinStepFiveBk = MonshinStepFive()
    var searchMstResult = DaigakuMstResult()
    /**
     * Values of the checked child items. The step's gakumon array is rebuilt from this list before
     * every recompute and before saving.
     */
    var gakumonList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_gakumon)
        // возврат
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Reset so a new instance builds the list on its first resume.
        pageFlg = 0
        initListener()
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen picks up the current shared
        // selection.
        loadMonshinSelected()
    }

    override fun onSupportNavigateUp(): Boolean {
        val intent = Intent(this, HomeBottomBaseActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        return true
    }
    fun initView() {
        // This is the object held by appContext() itself, so the edits below change the shared
        // data directly.
        monshinSelected = appContext().monshinSelectedData
        gakumonList.clear()
        gakumonList.addAll(monshinSelected.monshinStepFive.gakumon)
        // The snapshot must be taken before this view changes anything.
        monshinStepFiveBk()
        if (pageFlg == 0) {
            initExpandableListView()
        }
        pageFlg = 1
        monshin_progressbar.progress = 0
        radio_undecided.isChecked = false
        tv_back.visibility = View.VISIBLE
        tv_next.isEnabled = false
        // This shares the shared step object, and setUp recomputes it from its current fields.
        monshinStepFive = monshinSelected.monshinStepFive
        monshinStepFive.setUp()
        // The radio is checked only for a non-blank value such as "1". Null or "" leaves it
        // unchecked.
        if (monshinStepFive.undecided != null) {
            if (!monshinStepFive.undecided.isNullOrBlank()) {
                radio_undecided.isChecked = true
            }
        }
        setStepFiveProgress()
        setNextBtn()
    }

    fun initListener() {
        // Группа радиокнопок
        fl_group_radio.setOnClickListener {
            // The click lands on the surrounding frame, so the radio state is flipped here by
            // hand.
            radio_undecided.isChecked = !radio_undecided.isChecked
            if (radio_undecided.isChecked) {
                monshinStepFive.undecided = "1"
                // Choosing undecided drops every selection and rebuilds the list, so all children
                // show as unchecked under a new adapter bound to the new list.
                gakumonList = ArrayList()
                monshinStepFive.gakumon = emptyArray() // сброс
                initExpandableListView()
            } else {
                monshinStepFive.undecided = ""
                initRadioBox()
            }
            setStepFiveProgress()
            setNextBtn()
        }

        tv_back.setOnClickListener {
            // Puts back the values that were there when this screen was initialized.
            appContext().monshinSelectedData.monshinStepFive = monshinStepFiveBk
            val intent = Intent(this , MonshinGTZActivity::class.java)
            startActivity(intent)
        }
        tv_next.setOnClickListener {
            // The save goes ahead only when isFastClick() returns true.
            if (isFastClick()) {
                // The button stays disabled while the request runs. Only setNextBtn turns it on
                // again.
                tv_next.isEnabled = false
                tv_next.setBackgroundResource(R.drawable.monshin_button_disable_corner)
                // The final selection must be in the shared data before interviewSave, which reads
                // from monshinSelected.
                monshinStepFive.gakumon = gakumonList.toTypedArray()
                monshinSelected.monshinStepFive = monshinStepFive
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected
                interviewSave()
            }
        }
    }
    private fun loadMonshinSelected() {
        searchMstResult = appContext().daigakuMstData
        initView()
    }

    private fun setStepFiveProgress() {
        // Brings the step and the whole selection up to date from gakumonList. The bar then shows
        // monshinSelected.progress converted with toInt.
        monshinStepFive.gakumon = gakumonList.toTypedArray()
        monshinStepFive.setUp()
        monshinSelected.monshinStepFive = monshinStepFive
        monshinSelected.setUp()
        monshin_progressbar.progress = monshinSelected.progress.toInt()
    }

    private fun setNextBtn() {
        monshinStepFive.gakumon = gakumonList.toTypedArray()
        monshinStepFive.setUp()
        // The step's own isFinished flag decides whether next can be tapped.
        if (monshinStepFive.isFinished) {
            tv_next.isEnabled = true
            tv_next.setBackgroundResource(R.drawable.monshin_button_normal_corner)
        } else {
            tv_next.isEnabled = false
            tv_next.setBackgroundResource(R.drawable.monshin_button_disable_corner)
        }
    }

    /**
     * Picking any field clears undecided, so fields and undecided are never set together.
     */
    private fun initRadioBox() {
        if (radio_undecided.isChecked) {
            radio_undecided.isChecked = false
            monshinStepFive.undecided = ""
        }
    }

    private fun initExpandableListView() {
        // 设置Список группы
        val memList = ArrayList<DaigakuMstGroupItem>()
        // Builds one group per master entry. A child starts checked when its value is already in
        // gakumonList.
        for (masterResult in searchMstResult.gakumon) {
            val parent = DaigakuMstGroupItem()
            parent.label = masterResult.label
            // 子Список
            val chidList = ArrayList<DaigakuMstChildItem>()
            var childCheckedCount = 0
            for (daigakuMstItem in masterResult.items) {
                val child = DaigakuMstChildItem()
                child.label = daigakuMstItem.label
                child.value = daigakuMstItem.value
                if (gakumonList.contains(daigakuMstItem.value)) {
                    child.setChecked(true)
                    childCheckedCount++
                } else {
                    child.setChecked(false)
                }
                chidList.add(child)
            }
            parent.items = chidList.toTypedArray()
            // 0: none checked, 1: all checked, 2: partly checked
            when (childCheckedCount) {
                0 -> {
                    parent.setCheckStatus(0)
                }
                parent.items.size -> {
                    parent.setCheckStatus(1)
                }
                else -> {
                    parent.setCheckStatus(2)
                }
            }
            memList.add(parent)
        }
        // 二级列表数据
        val chidlList = ArrayList<List<DaigakuMstChildItem>>()
        for (parentItem in memList) {
            val arrayList = ArrayList<DaigakuMstChildItem>()
            arrayList.addAll(parentItem.items)
            chidlList.add(arrayList)
        }
        // 设置Адаптер
        val adapter = DaigakuExpandableListViewAdapter(this, memList, chidlList, gakumonList){
            if (gakumonList.isNotEmpty()) {
                initRadioBox()
            }
            setStepFiveProgress()
            setNextBtn()
        }
        ev_monshin_gakumon_list.setAdapter(adapter)
        ev_monshin_gakumon_list.collapseGroup(0)
        // Установить кнопку родительского уровня
        ev_monshin_gakumon_list.setOnGroupClickListener { _: ExpandableListView?, _: View?, _: Int, _: Long -> false }
        // The child's checked state is flipped, and returning true marks the click as handled.
        ev_monshin_gakumon_list.setOnChildClickListener { _: ExpandableListView?, _: View?, groupPosition, childPosition, _: Long ->
            setChildChecked(memList[groupPosition], chidlList[groupPosition][childPosition], !chidlList[groupPosition][childPosition].isChecked)
            adapter.notifyDataSetChanged()
            if (gakumonList.isNotEmpty()) {
                initRadioBox()
            }
            setStepFiveProgress()
            setNextBtn()
            true
        }
        ev_monshin_gakumon_list.setOnGroupCollapseListener { }
        ev_monshin_gakumon_list.setOnGroupExpandListener { }
    }

    /**
     * Sets a child's checked state and updates the check status of its group.
     */
    private fun setChildChecked(groupItem: DaigakuMstGroupItem, childItem: DaigakuMstChildItem,
                                isChecked: Boolean) {
        // gakumonList follows the child's new state: its value is added on check and removed
        // (first occurrence) on uncheck.
        childItem.setChecked(isChecked)
        if (childItem.isChecked()) {
            gakumonList.add(childItem.getValue())
        } else {
            gakumonList.remove(childItem.getValue())
        }
        // The whole group is recounted instead of being adjusted by one, so the group status
        // always matches its children.
        var checkedCount = 0
        for (itemChild in groupItem.getItems()) {
            if (itemChild.isChecked()) {
                checkedCount++
            }
        }
        when (checkedCount) {
            0 -> {
                groupItem.setCheckStatus(0)
            }
            groupItem.getItems().size -> {
                groupItem.setCheckStatus(1)
            }
            else -> {
                groupItem.setCheckStatus(2)
            }
        }
    }

    /**
     * 获取大学名称码值
     * */
    private fun getDaigakuMstQueryResult() {
        val query = DaigakuMstQuery(daigakuMstQueryInfo, this@MonshinGakumonActivity)
        query.execute()
    }
    /**
     * 获取大学码值 回调
     * */
    private val daigakuMstQueryInfo: RequestCallback = object: RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get daigaku master data failed")
                netError()
                return
            }
            val mstSearch = (base as DaigakuMstQuery).searchMstResult!!
            if (mstSearch.status != "success") {
                Logger.e("get daigaku master data failed")
                netError()
                return
            }
            // 大学码值
            searchMstResult = mstSearch.result
            appContext().daigakuMstData = searchMstResult
            initView()
        }
    }

    /**
     * A new object gets copies of the field references, so assigning new values to the shared
     * step's fields later leaves the snapshot as it is.
     */
    private fun monshinStepFiveBk() {
        monshinStepFiveBk = MonshinStepFive()
        monshinStepFiveBk.gakumon = arrayOf()
        monshinStepFiveBk.gakumon = appContext().monshinSelectedData.monshinStepFive.gakumon
        monshinStepFiveBk.undecided = appContext().monshinSelectedData.monshinStepFive.undecided
        monshinStepFiveBk.isFinished = appContext().monshinSelectedData.monshinStepFive.isFinished
    }


    /**
     * 回调保存interview接口
     * */
    private val interviewSaveInfo = object: RequestCallback {
        override fun response(base: BaseRequest) {
            // Two failure checks run here, one on transport and one on the server's result flag.
            // Either one opens the error screen.
            if (!base.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            val result = (base as InterviewSave).result!!
            if (!result.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            // An already-interviewed user goes on to the qualification screen. Otherwise the flow
            // ends on home with the stack cleared.
            if (appContext().isMonshinInterviewed) { // interviewedの場合 interview完结
                // 次资格选择画面
                val toInfoSelectIntent = Intent(this@MonshinGakumonActivity, MonshinShikakuActivity::class.java)
                startActivity(toInfoSelectIntent)
            }else {
                val toInfoSelectIntent = Intent(this@MonshinGakumonActivity, HomeBottomBaseActivity::class.java)
                toInfoSelectIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(toInfoSelectIntent)
            }

        }
    }
    /**
     * 保存interview
     * */
    private fun interviewSave() {
        val monshinStepZero = monshinSelected.monshinStepFive
        // selectedStr is placed between the JSON brackets without escaping, so it must already be
        // valid array content.
        val answerArray = monshinStepZero.selectedStr
        var registrationType = "first-registration"
        var finalizeFlg = false
        // An interviewed user sends "re-registration" with finalize false. A first run sends
        // "first-registration" with finalize true.
        if (appContext().isMonshinInterviewed) {
            registrationType = "re-registration"
            finalizeFlg = false
        }else{
            finalizeFlg = true
        }
        // The JSON is assembled by hand: registrationType goes in quotes, finalize goes in as a
        // bare boolean.
        val params = "\n" +
                "        {\n" +
                "            \"context\": {\"deviceType\": \"app\", " +
                "\"registrationType\": \"${registrationType}\", \"finalize\": $finalizeFlg},\n" +
                "            \"data\": {\"category\": \".bunyaCodeList\", \"answer\": [$answerArray]}\n" +
                "        }\n" +
                "        "
        val interviewSave = InterviewSave(interviewSaveInfo, this@MonshinGakumonActivity, params)
        interviewSave.execute()
    }
    /**
     * Opens the error screen with the activity stack cleared above it.
     */
    private fun netError() {
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
