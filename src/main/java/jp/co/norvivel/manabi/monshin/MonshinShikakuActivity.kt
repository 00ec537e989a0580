/*
 * Shows one questionnaire step where the user either ticks items in a grouped, expandable list
 * built from jobCodeList or sets one of two flags, radio_undecided or radio_no_shikaku, and then
 * posts the answer. On each resume it copies the stored step-six answer into a backup and rebuilds
 * the screen from the shared questionnaire data in appContext. Every change to the selection lands
 * in shikakuList. setStepSixProgress and setNextBtn then copy that list into monshinStepSix,
 * recompute it, and refresh the progress bar and the next button. The next button writes the step
 * back to appContext and calls interviewSave, whose callback opens either the next step or the
 * error screen.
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
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstChildItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstGroupItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstItem
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.monshin.model.InterviewSaveResult
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepSix
import kotlinx.android.synthetic.main.activity_monshin_shikaku.*
import unnamed.DaigakuExpandableListViewAdapter

class MonshinShikakuActivity : ManabiBaseActivity() {

    /**
     * Stays 0 until the first initView, so the expandable list is built only on the first resume
     * and later resumes keep the existing adapter.
     */
    var pageFlg = 0
    var monshinSelected = MonshinSelectModel()
    var monshinStepSix = MonshinStepSix()
    /**
     * Snapshot of the stored step taken on every resume; tv_back puts it back so edits made on
     * this screen are dropped when leaving by back.
     */
    var monshinStepSixBk = MonshinStepSix()
    /**
     * Working selection of child values; each update copies it into monshinStepSix.shikaku before
     * setUp is run.
     */
    var shikakuList = mutableListOf<String>()
    var jobCodeList = mutableListOf<DaigakuMstItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_shikaku)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        pageFlg = 0

        jobCodeList = mutableListOf()
        // Loaded once per activity creation; initExpandableListView rebuilds its groups from this
        // list every time it runs.
        jobCodeList.addAll(appStorage().getJobCodeList())

        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the shared data on every return to the screen, taking a fresh backup before the
        // view is refilled.
        getMonshinSelected()
    }

    override fun onSupportNavigateUp(): Boolean {
        val intent = Intent(this, HomeBottomBaseActivity::class.java)
        // Clears the activities above the home screen instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        return true
    }

    fun initView() {
        // This is a reference to the shared object, so the later assignments through
        // monshinSelected change appContext data at once, before any save.
        monshinSelected = appContext().monshinSelectedData
        shikakuList.clear()
        shikakuList.addAll(monshinSelected.monshinStepSix.shikaku)
        if (pageFlg == 0) {
            initExpandableListView()
        }
        pageFlg = 1
        monshin_progressbar.progress = 0

        // Both radios are reset first and then re-checked only when their stored flag is
        // non-blank, for example "1".
        radio_undecided.isChecked = false
        radio_no_shikaku.isChecked = false
        tv_back.visibility = View.VISIBLE
        tv_next.isEnabled = false

        this.monshinStepSix = monshinSelected.monshinStepSix
        monshinStepSix.setUp()

        val noshikaku = this.monshinStepSix.noshikaku
        if (!noshikaku.isNullOrBlank()) {
            radio_no_shikaku.isChecked = true
        }
        val undecided = this.monshinStepSix.undecided
        if (!undecided.isNullOrBlank()) {
            radio_undecided.isChecked = true
        }
        setStepSixProgress()
        setNextBtn()

    }

    fun initListener() {
        // Turning radio_undecided on empties the selection, redraws the list unchecked and clears
        // the no_shikaku flag, so at most one of the two flags is set and no list items are
        // selected alongside it.
        fl_group_radio.setOnClickListener {
            radio_undecided.isChecked = !radio_undecided.isChecked
            if (radio_undecided.isChecked) {
                monshinStepSix.undecided = "1"
                // A new list object is assigned here, and initExpandableListView hands this new
                // object to the adapter.
                shikakuList = mutableListOf()
                monshinStepSix.shikaku = arrayOf()
                initExpandableListView()

                monshinStepSix.noshikaku = ""
                radio_no_shikaku.isChecked = false
            } else {
                monshinStepSix.undecided = ""
                initRadioBox()
            }
            setStepSixProgress()
            setNextBtn()
        }

        fl_no_shikaku_group_radio.setOnClickListener {
            radio_no_shikaku.isChecked = !radio_no_shikaku.isChecked
            if (radio_no_shikaku.isChecked) {
                monshinStepSix.noshikaku = "1"
                shikakuList = mutableListOf()
                monshinStepSix.shikaku = arrayOf()
                initExpandableListView()

                monshinStepSix.undecided = ""
                radio_undecided.isChecked = false
            } else {
                monshinStepSix.noshikaku = ""
                initRadioBox()
            }
            setStepSixProgress()
            setNextBtn()
        }

        tv_back.setOnClickListener {
            // Restores the values from the resume-time snapshot into the shared data before going
            // back.
            appContext().monshinSelectedData.monshinStepSix = monshinStepSixBk
            val intent = Intent(this@MonshinShikakuActivity, MonshinGakumonActivity::class.java)
            startActivity(intent)
        }

        tv_next.setOnClickListener {
            // The button is disabled before the request so it cannot be submitted twice; only the
            // error path or the next screen follows.
            if (isFastClick()) {
                tv_next.isEnabled = false
                tv_next.setBackgroundResource(R.drawable.monshin_button_disable_corner)

                this.monshinStepSix.shikaku = shikakuList.toTypedArray()

                monshinSelected.monshinStepSix = this.monshinStepSix
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected
                interviewSave()
            }
        }
    }

    private fun getMonshinSelected() {
        monshinStepSixBk()
        initView()
    }

    /**
     * 进度条差异处理
     */
    private fun setStepSixProgress() {
        // Syncs the selection, recomputes the step and the whole questionnaire, and shows the
        // combined progress as an integer.
        this.monshinStepSix.shikaku = shikakuList.toTypedArray()
        this.monshinStepSix.setUp()
        monshinSelected.monshinStepSix = this.monshinStepSix
        monshinSelected.setUp()
        monshin_progressbar.progress = monshinSelected.progress.toInt()
    }

    /**
     * 跳转按钮差异处理
     */
    private fun setNextBtn() {
        this.monshinStepSix.shikaku = shikakuList.toTypedArray()
        this.monshinStepSix.setUp()
        // Relies on setUp above to refresh isFinished from the current flags and selection.
        if (this.monshinStepSix.isFinished) {
            tv_next.isEnabled = true
            tv_next.setBackgroundResource(R.drawable.monshin_button_normal_corner)
        } else {
            tv_next.isEnabled = false
            tv_next.setBackgroundResource(R.drawable.monshin_button_disable_corner)
        }
    }

    /**
     * Clears whichever flag is set; it is called when list items become selected, so list items
     * and flags stay exclusive.
     */
    private fun initRadioBox() {
        if (radio_undecided.isChecked) {
            radio_undecided.isChecked = false
            this.monshinStepSix.undecided = ""
        }
        if (radio_no_shikaku.isChecked) {
            radio_no_shikaku.isChecked = false
            this.monshinStepSix.noshikaku = ""
        }
    }

    /**
     * Group checkStatus is 0 when no children are selected, 1 when all are and 2 otherwise; for
     * example, with 2 of 3 children in shikakuList the status is 2, and an empty group gets 0.
     */
    private fun initExpandableListView() {
        val list1 = mutableListOf<DaigakuMstGroupItem>()
        jobCodeList.forEach { jobCodeItemMstItem ->
            val groupItem = DaigakuMstGroupItem()
            groupItem.label = jobCodeItemMstItem.label

            val dList2 = mutableListOf<DaigakuMstChildItem>()
            var selectedCount = 0
            jobCodeItemMstItem.items.forEach { jobCodeItemMstSubItem ->
                val gradeItem = DaigakuMstChildItem()
                gradeItem.label = jobCodeItemMstSubItem.label
                gradeItem.value = jobCodeItemMstSubItem.value
                if (shikakuList.contains(jobCodeItemMstSubItem.value)) {
                    gradeItem.isChecked = true
                    selectedCount++
                } else {
                    gradeItem.isChecked = false
                }
                dList2.add(gradeItem)
            }
            groupItem.items = dList2.toTypedArray()
            if (selectedCount == 0) {
                groupItem.checkStatus = 0
            } else if (selectedCount == groupItem.items.size) {
                groupItem.checkStatus = 1
            } else {
                groupItem.checkStatus = 2
            }
            list1.add(groupItem)
        }
        // Child lists hold the same objects as the group items, so toggling through list2 also
        // changes what setChildChecked counts in list1.
        val list2 = mutableListOf<MutableList<DaigakuMstChildItem>>()
        list1.forEach { groupItem ->
            val childList = mutableListOf<DaigakuMstChildItem>()
            childList.addAll(groupItem.items.toList())
            list2.add(childList)
        }

        // The adapter callback runs the same follow-up as a child click: it clears the flags if
        // anything is selected and then refreshes progress and the button.
        val adapter = DaigakuExpandableListViewAdapter(this, list1, list2, shikakuList)
        {
            if (shikakuList.isNotEmpty()) {
                initRadioBox()
            }
            setStepSixProgress()
            setNextBtn()
        }
        ev_monshin_gakumon_list.setAdapter(adapter)
        ev_monshin_gakumon_list.collapseGroup(0)
        // Returning false leaves group expand and collapse to the default handling.
        ev_monshin_gakumon_list.setOnGroupClickListener { parent, v, groupPosition, id -> false }
        ev_monshin_gakumon_list.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            setChildChecked(
                list1[groupPosition],
                list2[groupPosition][childPosition],
                !list2[groupPosition][childPosition].isChecked
            )
            adapter.notifyDataSetChanged()
            if (shikakuList.isNotEmpty()) {
                initRadioBox()
            }
            setStepSixProgress()
            setNextBtn()
            // Returning true marks the child click as handled.
            true
        }
        ev_monshin_gakumon_list.setOnGroupCollapseListener {
        }
        ev_monshin_gakumon_list.setOnGroupExpandListener {
        }
    }

    /**
     * The value is added only when the child goes from unchecked to checked, so a single toggle
     * adds no duplicate; afterwards the parent's checkStatus is recounted with the same 0, 1, 2
     * rule as above.
     */
    private fun setChildChecked(
        parent: DaigakuMstGroupItem,
        child: DaigakuMstChildItem,
        isChecked: Boolean
    ) {
        child.isChecked = isChecked
        if (child.isChecked) {
            shikakuList.add(child.value)
        } else {
            shikakuList.remove(child.value)
        }
        var selectedCount = 0
        parent.items.forEach {
            if (it.isChecked) {
                selectedCount++
            }
        }
        if (selectedCount == 0) {
            parent.checkStatus = 0
        } else if (selectedCount == parent.items.size) {
            parent.checkStatus = 1
        } else {
            parent.checkStatus = 2
        }
    }

    /**
     * Copies the field values one by one into a new object, so later reassignments on the shared
     * step do not reach the backup.
     */
    private fun monshinStepSixBk() {
        monshinStepSixBk = MonshinStepSix()
        monshinStepSixBk.shikaku = arrayOf()
        monshinStepSixBk.shikaku =
            appContext().monshinSelectedData.monshinStepSix.shikaku
        monshinStepSixBk.undecided =
            appContext().monshinSelectedData.monshinStepSix.undecided
        monshinStepSixBk.noshikaku =
            appContext().monshinSelectedData.monshinStepSix.noshikaku
        monshinStepSixBk.isFinished =
            appContext().monshinSelectedData.monshinStepSix.isFinished
    }

    /**
     * interview save
     */
    private fun interviewSave() {
        // The answer is inserted raw between the brackets of a JSON array, so selectedStr must
        // already be valid comma-separated JSON values.
        val category = ".jobCodeList"
        val answer = monshinSelected.monshinStepSix.selectedStr
        val postBody = """
        {
            "context": {"deviceType": "app", "registrationType": "re-registration", "finalize": false},
            "data": {"category": "$category", "answer": [$answer]}
        }
        """
        val interviewSave = InterviewSave(interviewSaveInfo, this@MonshinShikakuActivity, postBody)
        interviewSave.execute()
    }

    /**
     * A failed request and a request whose result reports failure both end on the error screen;
     * only full success advances.
     */
    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // ネットワーク通信失敗
            if (!base.success) {
                Logger.e(
                    "save interview data failed"
                )
                netError()
                return
            }

            // The callback receives the InterviewSave request itself, which carries the parsed
            // result.
            val interviewSaveResponse = base as InterviewSave

            // ネットワーク通信成功、APIの処理失敗
            val interviewSaveResult: InterviewSaveResult = interviewSaveResponse.result!!
            // result is asserted non-null here, so a successful request without a result would
            // throw.
            if (!interviewSaveResult.success) {
                Logger.e(
                    "save interview data failed"
                )
                netError()
                return
            }

            // On success the flow continues to the next questionnaire step.
            val intent = Intent(this@MonshinShikakuActivity, MonshinNyushiActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Clears the activities above the error screen so the back history stays short.
     */
    private fun netError() {
        // ネットワーク通信失敗画面に遷移
        val intent = Intent(this, ErrorActivity::class.java).apply {
            // 画面遷移履歴枚数最小化
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
    }
}
