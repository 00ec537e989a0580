/*
 * Lets the user answer step three of a questionnaire by choosing areas. Areas can be picked one by
 * one in a two-level expandable list, or through one of two exclusive options, "undecided" and
 * "all areas"; the answer is then saved to a server. On each onResume, the master data and the
 * stored selection are read from appContext, the stored area codes are normalised into areaList,
 * and the radios, progress bar and Next button are refreshed. areaList is the working selection:
 * list clicks, the adapter and the two options all edit it. setStepThreeProgress and setNextBtn
 * copy it into monshinStepThree before recomputing state. Next writes the answer back to
 * appContext and posts it with InterviewSave, whose callback picks the next screen; Back restores
 * the snapshot taken in initView.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.view.View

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
import jp.co.norvivel.manabi.monshin.model.MonshinStepThree

import kotlinx.android.synthetic.main.activity_monshin_area.*

import unnamed.DaigakuExpandableListViewAdapter

class MonshinAreaActivity : ManabiBaseActivity() {
    /**
     * Stays 0 until the first initView has built the expandable list, then becomes 1. Later
     * onResume calls therefore keep the existing adapter instead of building a new one.
     */
    var pageFlg: Int = 0
    var monshinSelected = MonshinSelectModel()
    /**
     * Working copy of the step three answer; initView reloads it from monshinSelected and the
     * listeners edit it.
     */
    var monshinStepThree = MonshinStepThree()
    /**
     * Snapshot of the stored step three answer taken in initView. Back writes it back to
     * appContext so that edits made on this screen are dropped.
     */
    var monshinStepThreeBk = MonshinStepThree()
    /**
     * Master area data the list is built from; it is reloaded from appContext on every resume.
     */
    var searchMstResult = DaigakuMstResult()
    /**
     * Selected area values. The adapter is handed this same list, so any code that replaces it
     * with a new list must also rebuild the adapter, as both option handlers do.
     */
    var areaList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_area)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        pageFlg = 0
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the selection and list state are reloaded each
        // time, not only at creation.
        getMonshinSelected_2()
    }

    override fun onSupportNavigateUp(): Boolean {

        val intent = Intent(this@MonshinAreaActivity, HomeBottomBaseActivity::class.java)
        // CLEAR_TOP closes the activities above an existing home instance, so Up returns to it
        // instead of stacking a new copy. Returning true marks the navigation as handled.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        return true
    }

    fun initView() {
        monshinSelected = appContext().monshinSelectedData
        // A stored code longer than one character loses one leading zero: "01" becomes "1" and
        // "013" becomes "13", while "0" and "13" stay unchanged. areaList then holds the values
        // that initExpandableListView compares with the master items.
        val selectedAreas = monshinSelected.monshinStepThree.area.toMutableList()
        areaList.clear()
        for (area in selectedAreas) {
            var selectedArea = area
            if (selectedArea.length > 1) {
                val firstLetter = selectedArea.substring(0, 1)
                if (firstLetter == "0") {
                    selectedArea = selectedArea.substring(1)
                }
            }
            areaList.add(selectedArea)
        }

        if (pageFlg == 0) {
            initExpandableListView()
        }
        pageFlg = 1
        monshinProgressbar.progress = 0
        // Both radios are cleared first, so only the flags present in the stored answer check them
        // again below.
        radioAllArea.isChecked = false
        radioUndecided.isChecked = false
        tvBack.visibility = View.VISIBLE
        tvNext.visibility = View.VISIBLE
        tvNext.isEnabled = false

        // The snapshot must be taken before monshinStepThree is reassigned and edited, so that
        // Back restores the values stored on arrival.
        monshinStepThreeBk()
        monshinStepThree = monshinSelected.monshinStepThree
        monshinStepThree.setUp()
        // A non-blank allArea or undecided flag means that option was chosen; a blank one leaves
        // its radio unchecked.
        if (monshinStepThree.allArea.isNullOrBlank()) {
        } else {
            radioAllArea.isChecked = true
        }
        if (monshinStepThree.undecided.isNullOrBlank()) {
        } else {
            radioUndecided.isChecked = true
        }
        setStepThreeProgress()
        setNextBtn()
    }

    fun initListener() {
        // Turning undecided on clears every specific area and the all-areas option, so the three
        // kinds of answer exclude one another. Because areaList is replaced, the list is rebuilt
        // with a fresh adapter. Turning it off only clears the flags.
        flGroupRadio.setOnClickListener {
            radioUndecided.isChecked = !radioUndecided.isChecked
            if (radioUndecided.isChecked) {
                monshinStepThree.undecided = "1"
                areaList = ArrayList()
                monshinStepThree.area = emptyArray()
                monshinStepThree.allArea = ""
                radioAllArea.isChecked = false
                initExpandableListView()
            } else {
                monshinStepThree.undecided = ""
                initRadioBox()
            }
            setStepThreeProgress()
            setNextBtn()
        }
        // Works like the undecided handler, with the roles of the two options swapped.
        flAllAreaGroupRadio.setOnClickListener {
            radioAllArea.isChecked = !radioAllArea.isChecked
            if (radioAllArea.isChecked) {
                monshinStepThree.allArea = "1"
                areaList = ArrayList()
                monshinStepThree.area = emptyArray()
                monshinStepThree.undecided = ""
                radioUndecided.isChecked = false
                initExpandableListView()
            } else {
                monshinStepThree.allArea = ""
                initRadioBox()
            }
            setStepThreeProgress()
            setNextBtn()
        }
        //back btn
        tvBack.setOnClickListener {
            // Restores the snapshot, then opens the screen that matches the step one answer. If
            // both univ and senmon are blank, the snapshot is restored but no screen is opened.
            appContext().monshinSelectedData.monshinStepThree = monshinStepThreeBk
            if (!appContext().monshinSelectedData.monshinStepOne.univ.isNullOrBlank()) {
                val backIntent =
                    Intent(this@MonshinAreaActivity, MonshinKubunActivity::class.java)
                startActivity(backIntent)
            } else if (!appContext().monshinSelectedData.monshinStepOne.senmon.isNullOrBlank()) {
                val backIntent =
                    Intent(this@MonshinAreaActivity, MonshinShinroActivity::class.java)
                startActivity(backIntent)
            }
        }
        //next btn
        tvNext.setOnClickListener {
            // The button is disabled before the request so that further taps cannot post again;
            // only a later setNextBtn call enables it again.
            if (isFastClick()) {
                tvNext.isEnabled = false
                tvNext.setBackgroundResource(R.drawable.monshin_button_disable_corner)
                // List clicks only edit areaList, so it has to be copied into the model before
                // saving.
                monshinStepThree.area = areaList.toTypedArray()
                //将数据保存在MonshinSelectModel
                monshinSelected.monshinStepThree = monshinStepThree
                monshinSelected.setUp()
                //将数据保存到appContext
                appContext().monshinSelectedData = monshinSelected
                interviewSave()
            }
        }
    }

    private fun getMonshinSelected_2() {
        searchMstResult = appContext().daigakuMstData
        initView()
    }

    /**
     * Rebuilds the step from areaList, stores it in monshinSelected and calls setUp on both. It
     * then reads monshinSelected.progress and truncates it to an Int for the bar.
     */
    private fun setStepThreeProgress() {
        monshinStepThree.area = areaList.toTypedArray()
        monshinStepThree.setUp()
        monshinSelected.monshinStepThree = monshinStepThree
        monshinSelected.setUp()
        monshinProgressbar.progress = monshinSelected.progress.toInt()
    }

    /**
     * Enables Next only when the step reports isFinished after setUp, and switches the background
     * drawable to match.
     */
    private fun setNextBtn() {
        monshinStepThree.area = areaList.toTypedArray()
        monshinStepThree.setUp()
        if (monshinStepThree.isFinished) {
            tvNext.isEnabled = true
            tvNext.setBackgroundResource(R.drawable.monshin_button_normal_corner)
        } else {
            tvNext.isEnabled = false
            tvNext.setBackgroundResource(R.drawable.monshin_button_disable_corner)
        }
    }

    /**
     * Clears whichever exclusive option is checked, both its radio and its flag. It runs when an
     * option is turned off and when a specific area is selected.
     */
    private fun initRadioBox() {
        if (radioUndecided.isChecked) {
            radioUndecided.isChecked = false
            monshinStepThree.undecided = ""
        }
        if (radioAllArea.isChecked) {
            radioAllArea.isChecked = false
            monshinStepThree.allArea = ""
        }
    }

    /**
     * Builds group and child items from the master areas, marking each child checked if its value
     * is in areaList.
     */
    private fun initExpandableListView() {
        val groupItems = mutableListOf<DaigakuMstGroupItem>()

        for (area in searchMstResult.area) {
            val groupItem = DaigakuMstGroupItem()
            groupItem.label = area.label
            var childItemsCheckedCount = 0
            val childItems = mutableListOf<DaigakuMstChildItem>()
            for (item in area.items) {
                val childItem = DaigakuMstChildItem()
                childItem.label = item.label
                childItem.value = item.value
                if (areaList.contains(item.value)) {
                    childItem.isChecked = true
                    childItemsCheckedCount++
                } else {
                    childItem.isChecked = false
                }
                childItems.add(childItem)
            }
            groupItem.items = childItems.toTypedArray()
            // checkStatus is 0 when no child is checked, 1 when all are and 2 for some; for
            // example, 2 of 3 checked gives 2. A group with no items gets 0, because the zero test
            // comes first.
            if (childItemsCheckedCount == 0) {
                groupItem.checkStatus = 0
            } else if (childItemsCheckedCount == groupItem.items.size) {
                groupItem.checkStatus = 1
            } else {
                groupItem.checkStatus = 2
            }

            groupItems.add(groupItem)
        }

        // These per-group lists hold the same item objects as groupItem.items, so a toggle made
        // through childItems_ is seen when setChildChecked recounts the group.
        val childItems_ = mutableListOf<List<DaigakuMstChildItem>>()
        for (groupItem in groupItems) {
            val childItem_ = mutableListOf<DaigakuMstChildItem>()
            childItem_.addAll(groupItem.items)
            childItems_.add(childItem_)
        }
        // The trailing lambda runs the same refresh as a child click: it clears the exclusive
        // options if any area is selected, then updates the progress bar and Next.
        val adapter = DaigakuExpandableListViewAdapter(
            this,
            groupItems,
            childItems_,
            areaList
        ) {
            if (!areaList.isEmpty()) {
                initRadioBox()
            }
            setStepThreeProgress()
            setNextBtn()
        }
        evMonshinAreaList.setAdapter(adapter)

        evMonshinAreaList.collapseGroup(0)

        // Returning false leaves expanding and collapsing to the view's default handling.
        evMonshinAreaList.setOnGroupClickListener { parent, v, groupPosition, id ->
            return@setOnGroupClickListener false
        }
        // Flips the child's check state, which also updates areaList and the group status. It then
        // redraws the list and returns true to mark the click as handled.
        evMonshinAreaList.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            setChildChecked(
                groupItems[groupPosition],
                childItems_[groupPosition][childPosition],
                !childItems_[groupPosition][childPosition].isChecked
            )
            adapter.notifyDataSetChanged()
            // An empty areaList leaves the options untouched, so unchecking the last area does not
            // change them.
            if (!areaList.isEmpty()) {
                initRadioBox()
            }
            setStepThreeProgress()
            setNextBtn()
            return@setOnChildClickListener true
        }
        evMonshinAreaList.setOnGroupCollapseListener { }
        evMonshinAreaList.setOnGroupExpandListener { groupPosition: Int -> }
    }

    private fun setChildChecked(
        groupItem: DaigakuMstGroupItem,
        childItem: DaigakuMstChildItem,
        isChecked: Boolean
    ) {
        // areaList follows the check mark: checking appends the value and unchecking removes its
        // first occurrence. The group's status is then recounted with the same 0/1/2 rule as in
        // initExpandableListView.
        childItem.isChecked = isChecked
        if (childItem.isChecked) {
            areaList.add(childItem.value)
        } else {
            areaList.remove(childItem.value)
        }
        var childItemsCheckedCount = 0
        for (item in groupItem.items) {
            if (item.isChecked) {
                childItemsCheckedCount++
            }
        }
        if (childItemsCheckedCount == 0) {
            groupItem.checkStatus = 0
        } else if (childItemsCheckedCount == groupItem.items.size) {
            groupItem.checkStatus = 1
        } else {
            groupItem.checkStatus = 2
        }
    }


    private val daigakuMstQueryInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                val daigakuMstQuery = base as DaigakuMstQuery
                val daigakuMstSearchResult = daigakuMstQuery.searchMstResult!!

                if (daigakuMstSearchResult.status == "success") {
                    searchMstResult = daigakuMstSearchResult.result

                    //接收数据为appContext
                    appContext().daigakuMstData = searchMstResult
                    initView()
                } else {
                    Logger.e("get daigaku master data failed")
                    netError()
                }
            } else {
                Logger.e("get daigaku master data failed")
                netError()
            }
        }
    }

    private fun getDaigakuMstQueryResult() {
        val daigakuMstQuery =
            DaigakuMstQuery(
                daigakuMstQueryInfo, this@MonshinAreaActivity
            )
        daigakuMstQuery.execute()
    }

    /**
     * Copies the stored step three selection into monshinStepThreeBk.
     */
    private fun monshinStepThreeBk() {
        // Fields are copied into a fresh instance, so later reassignments on monshinStepThree do
        // not reach this snapshot.
        monshinStepThreeBk = MonshinStepThree()
        monshinStepThreeBk.area = emptyArray()
        monshinStepThreeBk.area = appContext().monshinSelectedData.monshinStepThree.area
        monshinStepThreeBk.allArea = appContext().monshinSelectedData.monshinStepThree.allArea
        monshinStepThreeBk.undecided = appContext().monshinSelectedData.monshinStepThree.undecided
        monshinStepThreeBk.isFinished = appContext().monshinSelectedData.monshinStepThree.isFinished
    }

    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // A failed request goes straight to the error screen; the return skips the cast and
            // result checks below.
            if (!base.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            val interviewSave: InterviewSave = base as InterviewSave
            val interviewSaveResult = interviewSave.result!!

            // After a successful save, a user not yet interviewed goes to MonshinGakumonActivity
            // and one already interviewed goes to MonshinGTZActivity.
            if (interviewSaveResult.success) {
                if (!appContext().isMonshinInterviewed) {
                    val areaIntent = Intent(
                        this@MonshinAreaActivity,
                        MonshinGakumonActivity::class.java
                    )
                    startActivity(areaIntent)
                } else {
                    val areaIntent = Intent(
                        this@MonshinAreaActivity,
                        MonshinGTZActivity::class.java
                    )
                    startActivity(areaIntent)
                }

            } else {
                Logger.e("save interview data failed")
                netError()
            }
        }

    }

    private fun interviewSave() {
        // selectedStr is placed inside the answer brackets unchanged, so it must already be a
        // comma-separated list of JSON values for the document to parse.
        val areaSelectedStr = monshinSelected.monshinStepThree.selectedStr

        // isMonshinInterviewed chooses the registration type; finalize stays false for this step.
        val registrationType = if (appContext().isMonshinInterviewed) ("re-registration") else ("first-registration")
        val doc = """
        {
            "context": {"deviceType": "app", "registrationType": "$registrationType", "finalize": false},
            "data": {"category": ".prefCodeList", "answer": [$areaSelectedStr]}
        }
        """
        val request = InterviewSave(interviewSaveInfo, this@MonshinAreaActivity, doc)
        request.execute()
    }

    private fun netError() {
        val errorIntent =
            Intent(this@MonshinAreaActivity, ErrorActivity::class.java)
        // NEW_TASK with CLEAR_TOP closes the activities above an existing ErrorActivity instead of
        // stacking another one.
        errorIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(errorIntent)
    }
}
