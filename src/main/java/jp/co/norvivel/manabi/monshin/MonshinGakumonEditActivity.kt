/*
 * Lets the user edit the gakumon answer of an interview, using a two-level checkable list built
 * from the master data held in the app context and seeded from the saved selection, plus an
 * "undecided" radio that clears the list. Every change lands in gakumonList, and setUpdateBtn
 * copies it into a working MonshinStepFive and enables the update button only while isFinished is
 * true. Pressing update writes the working step back into the shared selection, stores that in the
 * app context and posts a JSON save. The callback then either goes back or opens the error screen.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.NonScrollExpandableListView
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstChildItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstGroupItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.monshin.model.InterviewSaveResult
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepFive

import unnamed.DaigakuExpandableListViewAdapter

/**
 * 問診は学科を編集
 */
@Suppress("CAST_NEVER_SUCCEEDS", "DEPRECATION")
class MonshinGakumonEditActivity : ManabiBaseActivity() {

    /**
     * Shared interview selection, replaced from the app context in initView and written back there
     * only on update.
     */
    var monshinSelected = MonshinSelectModel()
    /**
     * Working copy edited on this screen; the saved step only receives it when update is pressed.
     */
    var monshinStepFive = MonshinStepFive()
    var searchMstResult = DaigakuMstResult()
    /**
     * Value codes currently checked. It decides the initial checks, the button state and what gets
     * saved.
     */
    var gakumonList = mutableListOf<String>()

    /**
     * Failure is checked twice, first for the transport and then for the result's own success
     * flag; either one leads to netError, and only full success goes back.
     */
    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            // The cast holds because this callback is only handed to the InterviewSave created in
            // interviewSave.
            val saveResult = (base as InterviewSave).result
            if (!saveResult.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_gakumon_edit)
        // The double bang throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initView()
        initListener()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Makes the toolbar up arrow end the screen the same way as the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * init View
     */
    fun initView() {
        searchMstResult = appContext().daigakuMstData
        monshinSelected = appContext().monshinSelectedData
        // Copied with toMutableList so checking items does not alter the saved array. It must be
        // filled before initExpandableListView, which derives every checkbox from it.
        gakumonList = monshinSelected.monshinStepFive.gakumon.toMutableList()
        initExpandableListView()
        // Radio and button start reset; setUpdateBtn at the end decides the real button state.
        findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
        findViewById<RelativeLayout>(R.id.rl_gakumon_update_button_group).isEnabled = false
        // A fresh object receives the saved fields, so reassigning them here leaves the saved step
        // untouched until update.
        monshinStepFive = MonshinStepFive()
        monshinStepFive.gakumon = monshinSelected.monshinStepFive.gakumon
        monshinStepFive.undecided = monshinSelected.monshinStepFive.undecided
        monshinStepFive.setUp()
        // Any non-blank undecided value, not just "1", shows the radio as checked.
        if (!monshinStepFive.undecided.isNullOrBlank()) {
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = true
        }

        setUpdateBtn()
    }

    /**
     * init Listener
     */
    fun initListener() {
        // The whole row toggles the radio by hand. Checking it clears every selection and rebuilds
        // the list so all boxes appear unchecked. Unchecking it only blanks undecided, because
        // initRadioBox then finds the radio already off.
        findViewById<LinearLayout>(R.id.fl_group_radio).setOnClickListener {
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = !findViewById<RadioButton>(R.id.radio_undecided).isChecked
            if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
                monshinStepFive?.undecided = "1"
                gakumonList = mutableListOf<String>()
                monshinStepFive?.gakumon = arrayOf()
                initExpandableListView()
            } else {
                monshinStepFive?.undecided = ""
                initRadioBox()
            }
            setUpdateBtn()
        }
        findViewById<TextView>(R.id.tv_gakumon_cancel_button).setOnClickListener {
            //cancel
            onBackPressed()
        }
        findViewById<RelativeLayout>(R.id.rl_gakumon_update_button_group).setOnClickListener {
            // The body runs only when isFastClick returns true.
            if (isFastClick()) {
                //ボタンを無効化する。
                findViewById<RelativeLayout>(R.id.rl_gakumon_update_button_group).isEnabled = false
                findViewById<TextView>(R.id.tv_gakumon_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape);
                // Order matters here: interviewSave reads selectedStr from
                // monshinSelected.monshinStepFive, so the step has to be attached and set up
                // before the request is built.
                monshinStepFive.gakumon = gakumonList.toTypedArray()
                monshinSelected.monshinStepFive = monshinStepFive
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected
                interviewSave()
            }

        }
    }

    /**
     * 更新ボタンの状態を制御する
     */
    private fun setUpdateBtn() {

        // The list is synced into the step before setUp so that isFinished reflects the current
        // checks.
        monshinStepFive.gakumon = gakumonList.toTypedArray()
        monshinStepFive.setUp()
        if (monshinStepFive.isFinished) {
            findViewById<RelativeLayout>(R.id.rl_gakumon_update_button_group).isEnabled = true
            findViewById<TextView>(R.id.tv_gakumon_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_enabale_shape);
        } else {
            findViewById<RelativeLayout>(R.id.rl_gakumon_update_button_group).isEnabled = false
            findViewById<TextView>(R.id.tv_gakumon_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape);
        }
    }

    /**
     * 未設定のイベント
     */
    private fun initRadioBox() {
        // Called after an item is chosen, so choosing any item drops the undecided answer.
        if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
            monshinStepFive.undecided = ""
        }
    }

    /**
     * Rebuilds all groups from the master data on each call. checkStatus is 0 when no children are
     * checked, 1 when all are, and 2 when only some are. For example, with 3 items of which 2 are
     * in gakumonList, the count is 2 and the status is 2. A group with no items counts 0 and gets
     * 0.
     */
    private fun initExpandableListView() {
        val groups: MutableList<DaigakuMstGroupItem> = mutableListOf()
        for (gakumon in searchMstResult.gakumon) {
            val group = DaigakuMstGroupItem()
            group.label = gakumon.label
            val childs = mutableListOf<DaigakuMstChildItem>()
            var checkCount = 0
            for (item in gakumon.items) {
                val child = DaigakuMstChildItem()
                child.label = item.label
                child.value = item.value
                if (gakumonList.contains(item.value)) {
                    child.isChecked = true
                    checkCount++
                } else {
                    child.isChecked = false
                }
                childs.add(child)
            }
            group.items = childs.toTypedArray()
            if (checkCount == 0) {
                group.checkStatus = 0
            } else if (checkCount == group.items.size) {
                group.checkStatus = 1
            } else {
                group.checkStatus = 2
            }
            groups.add(group)
        }


        // These per-group lists hold the same child objects as the groups, so a change to
        // isChecked is seen through both.
        val groupItemList = ArrayList<List<DaigakuMstChildItem>>()
        for (groupItem in groups) {
            val items = ArrayList<DaigakuMstChildItem>()
            items.addAll(groupItem.items)
            groupItemList.add(items)
        }
        // The adapter also receives gakumonList. Its change callback repeats the child-click
        // follow-up of clearing the radio and re-evaluating the button.
        val adapter = DaigakuExpandableListViewAdapter(this, groups, groupItemList, gakumonList, {
            // 団体変更
            if (gakumonList.isNotEmpty()) {

                initRadioBox()
            }
            setUpdateBtn()
        })
        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setAdapter(adapter)
        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).collapseGroup(0)
        // Returning false keeps the default expand and collapse on group taps.
        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setOnGroupClickListener { expandableListView, view, i, l ->
            return@setOnGroupClickListener false
        }

        // Flips the tapped child, refreshes the list, then clears the radio and updates the
        // button. Returning true marks the click as handled.
        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setOnChildClickListener { expandableListView, view, groupPosition, childPosition, l ->
            setChildChecked(groups[groupPosition], groupItemList[groupPosition][childPosition], !groupItemList[groupPosition][childPosition].isChecked)
            adapter.notifyDataSetChanged()
            // 学科変更
            if (gakumonList.isNotEmpty()) {
                initRadioBox()
            }
            setUpdateBtn()
            true
        }
        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setOnGroupCollapseListener() {
        }

        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setOnGroupExpandListener() {
        }
    }

    private fun setChildChecked(groupItem: DaigakuMstGroupItem, childItem: DaigakuMstChildItem, isChecked: Boolean) {
        childItem.isChecked = isChecked

        if (childItem.isChecked) {
            // add does not check for an existing copy, and remove drops only the first match.
            gakumonList.add(childItem.value)
        } else {
            gakumonList.remove(childItem.value)
        }

        // The group's status is recounted from all of its children, not adjusted by one.
        val checkCount = groupItem.items.filter { it.isChecked }.size

        if (checkCount == 0) {
            groupItem.checkStatus = 0
        } else if (checkCount == groupItem.items.size) {
            groupItem.checkStatus = 1
        } else {
            groupItem.checkStatus = 2
        }
    }

    private fun interviewSave()
    {
        // The answer array is spliced in as raw text, so selectedStr must already be valid JSON
        // array elements.
        val saveData = """
        {
            "context": {"deviceType": "app", "registrationType": "individual-update", "finalize": true},
            "data": {"category": ".bunyaCodeList", "answer": [${monshinSelected.monshinStepFive.selectedStr}]}
        }
        """

        val interviewSave = InterviewSave(interviewSaveInfo,this,saveData)
        interviewSave.execute()
    }

    /**
     * 通信エラーのイベント
     */
    private fun netError() {
        // Re-evaluates the button, which update disabled, so a retry is possible after returning
        // from the error screen.
        setUpdateBtn()
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
