/*
 * Edits the area answers of an interview's third step and saves them. initView loads the area
 * master data and the app-wide selection, and copies the saved area values, minus one leading "0",
 * into areaList. The same areaList is handed to the expandable list's adapter and changed in place
 * by child clicks. Any code that replaces areaList must therefore rebuild the adapter. The
 * "undecided" and "all area" toggles exclude each other and any picked area, and every change ends
 * in setUpdateBtn, which enables the update button only when MonshinStepThree reports isFinished.
 * Update commits the edit to appContext, posts it with InterviewSave, and goes back on success or
 * opens ErrorActivity on failure.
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
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstChildItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstGroupItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepThree
import kotlinx.android.synthetic.main.activity_monshin_area_edit.*
import unnamed.DaigakuExpandableListViewAdapter

@Suppress("HasPlatformType")
class MonshinAreaEditActivity : ManabiBaseActivity() {

    /**
     * Replaced in initView by the app-wide selection; the update button writes the edited
     * step-three back into it.
     */
    var monshinSelected = MonshinSelectModel()
    /**
     * Working copy that the toggles and list edit; it reaches monshinSelected only when update is
     * pressed.
     */
    var monshinStepThree = MonshinStepThree()
    /**
     * Area master data: groups, each with a label and items carrying a label and value.
     */
    var searchMstResult = DaigakuMstResult()

    /**
     * 選択地方
     */
    var areaList: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_area_edit)

        // Throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        initView()
        initListener()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The up arrow, cancel and a successful save all leave through onBackPressed.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun initView() {
        searchMstResult = appContext().daigakuMstData
        monshinSelected = appContext().monshinSelectedData
        areaList = ArrayList()
        for (s in monshinSelected.monshinStepThree.area) {
            var area = s
            // 先頭の "0" を取り除く
            if (area.length > 1) {
                // Only the first character is checked, so "05" becomes "5", "005" becomes "05",
                // and a lone "0" is kept.
                val yes = area.substring(0, 1)
                if (yes == "0") {
                    area = area.substring(1)
                }
            }

            areaList.add(area)
        }
        // Built after areaList is filled so the saved areas show as checked.
        initExpandableListView()
        this.radio_all_area.isChecked = false
        this.radio_undecided.isChecked = false
        this.rl_area_update_button_group.visibility = View.VISIBLE
        this.rl_area_update_button_group.isEnabled = false

        // A new object, so later field assignments don't land on monshinSelected's step-three
        // before update is pressed.
        monshinStepThree = MonshinStepThree()
        monshinStepThree.area = monshinSelected.monshinStepThree.area
        monshinStepThree.allArea = monshinSelected.monshinStepThree.allArea
        monshinStepThree.undecided = monshinSelected.monshinStepThree.undecided
        monshinStepThree.setUp()

        // A non-blank flag restores its toggle; both toggles can come back checked if both flags
        // are set.
        if (!monshinStepThree.allArea.isNullOrBlank()) {
            this.radio_all_area.isChecked = true
        }
        if (!monshinStepThree.undecided.isNullOrBlank()) {
            this.radio_undecided.isChecked = true
        }
        // Also overwrites area with the stripped areaList values.
        setUpdateBtn()
    }

    fun initListener() {
        // Turning "undecided" on clears the area and all-area answers. The list is rebuilt because
        // areaList is a new object.
        this.fl_group_radio.setOnClickListener {
            this.radio_undecided.isChecked = !this.radio_undecided.isChecked
            if (this.radio_undecided.isChecked) {
                monshinStepThree.undecided = "1"
                areaList = ArrayList()
                monshinStepThree.area = arrayOf()
                monshinStepThree.allArea = ""
                this.radio_all_area.isChecked = false
                initExpandableListView()
            } else {
                monshinStepThree.undecided = ""
                // Turning it off leaves no answer, so the button normally goes disabled.
                initRadioBox()
            }
            setUpdateBtn()
        }

        // Mirror of the undecided toggle, with the roles swapped.
        this.fl_all_area_group_radio.setOnClickListener {
            this.radio_all_area.isChecked = !this.radio_all_area.isChecked
            if (this.radio_all_area.isChecked) {
                monshinStepThree.allArea = "1"
                areaList = ArrayList()
                monshinStepThree.area = arrayOf()
                monshinStepThree.undecided = ""
                this.radio_undecided.isChecked = false
                initExpandableListView()
            } else {
                monshinStepThree.allArea = ""
                initRadioBox()
            }
            setUpdateBtn()
        }

        this.tv_area_cancel_button.setOnClickListener {
            onBackPressed()
        }

        this.rl_area_update_button_group.setOnClickListener {
            // True only when at least 500 ms passed since the last call. The button is then
            // disabled and greyed until the response arrives.
            if (isFastClick()) {
                this.rl_area_update_button_group.isEnabled = false
                this.tv_area_update_button.setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
                // interviewSave reads selectedStr from monshinSelected.monshinStepThree, so this
                // assignment and setUp must come first.
                monshinStepThree.area = areaList.toTypedArray()
                monshinSelected.monshinStepThree = monshinStepThree
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected
                interviewSave()
            }
        }
    }

    /**
     * Syncs area from areaList and calls setUp before reading isFinished; runs after every change.
     */
    private fun setUpdateBtn() {
        monshinStepThree.area = areaList.toTypedArray()
        monshinStepThree.setUp()
        if (monshinStepThree.isFinished) {
            this.rl_area_update_button_group.isEnabled = true
            this.tv_area_update_button.setBackgroundResource(R.drawable.home_oneshot_button_corner_enabale_shape)
        } else {
            this.rl_area_update_button_group.isEnabled = false
            this.tv_area_update_button.setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
        }
    }

    /**
     * Unchecks whichever toggle is on and blanks its flag; used once an area is picked or a toggle
     * is turned off.
     */
    private fun initRadioBox() {
        if (this.radio_undecided.isChecked) {
            this.radio_undecided.isChecked = false
            monshinStepThree.undecided = ""
        }
        if (this.radio_all_area.isChecked) {
            this.radio_all_area.isChecked = false
            monshinStepThree.allArea = ""
        }
    }

    /**
     * Rebuilds groups from the master data, marking each child checked if its value is in
     * areaList. For example, a group with 3 items and 2 of them in areaList gets checkStatus 2.
     */
    private fun initExpandableListView() {
        val groupList = ArrayList<DaigakuMstGroupItem>()
        for (area in searchMstResult.area) {
            val daigakuMstGroupItem = DaigakuMstGroupItem()
            daigakuMstGroupItem.label = area.label
            val childList = ArrayList<DaigakuMstChildItem>()
            var checkCount = 0
            for (item in area.items) {
                val daigakuMstChildItem = DaigakuMstChildItem()
                daigakuMstChildItem.label = item.label
                daigakuMstChildItem.value = item.value
                if (areaList.contains(item.value)) {
                    daigakuMstChildItem.isChecked = true
                    checkCount++
                } else {
                    daigakuMstChildItem.isChecked = false
                }
                childList.add(daigakuMstChildItem)
            }
            daigakuMstGroupItem.items = childList.toTypedArray()

            // A group with no items has a count of 0 and takes status 0, never 1.
            if (checkCount == 0) {
                // 全選択なし
                daigakuMstGroupItem.checkStatus = 0
            } else if (checkCount == daigakuMstGroupItem.items.size) {
                // 全選択
                daigakuMstGroupItem.checkStatus = 1
            } else {
                // 半選択
                daigakuMstGroupItem.checkStatus = 2
            }
            groupList.add(daigakuMstGroupItem)
        }

        // These lists hold the same child objects as each group's items array, so flipping a child
        // here also changes what setChildChecked counts.
        val childGroupList = ArrayList<List<DaigakuMstChildItem>>()
        for (daigakuMstGroupItem in groupList) {
            val list = ArrayList<DaigakuMstChildItem>()
            list.addAll(daigakuMstGroupItem.items)
            childGroupList.add(list)
        }

        // The callback applies the same follow-up as a child click: it clears the toggles if any
        // area is selected, then refreshes the button.
        val adapter = DaigakuExpandableListViewAdapter(this, groupList, childGroupList, areaList, {

            if (areaList.isNotEmpty()) {
                initRadioBox()
            }
            setUpdateBtn()
        })
        this.ev_monshin_area_list.setAdapter(adapter)
        this.ev_monshin_area_list.collapseGroup(0)

        // Returning false keeps the default expand and collapse behaviour.
        this.ev_monshin_area_list.setOnGroupClickListener { _, _, _, _ -> false }

        // Flips the child, updates areaList and the group status, and redraws. Returning true
        // marks the click as handled.
        this.ev_monshin_area_list.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            setChildChecked(groupList[groupPosition], childGroupList[groupPosition][childPosition], !childGroupList[groupPosition][childPosition].isChecked)
            adapter.notifyDataSetChanged()
            if (areaList.isNotEmpty()) {
                initRadioBox()
            }
            setUpdateBtn()
            true
        }

        this.ev_monshin_area_list.setOnGroupCollapseListener {
        }

        this.ev_monshin_area_list.setOnGroupExpandListener {
        }
    }

    /**
     * Callers pass the negated state, so a value is added only when it was unchecked. For example,
     * a 2-item group with one item checked reaches a count of 2 when the other is checked, and
     * gets status 1.
     */
    private fun setChildChecked(groupItem: DaigakuMstGroupItem, childItem: DaigakuMstChildItem, checked: Boolean) {
        childItem.isChecked = checked
        if (childItem.isChecked) {
            areaList.add(childItem.value)
        } else {
            areaList.remove(childItem.value)
        }
        var checkCount = 0
        for (item in groupItem.items) {
            if (item.isChecked) {
                checkCount++
            }
        }
        if (checkCount == 0) {
            // 全選択なし
            groupItem.checkStatus = 0
        } else if (checkCount == groupItem.items.size) {
            // 全選択
            groupItem.checkStatus = 1
        } else {
            // 半選択
            groupItem.checkStatus = 2
        }
    }

    private fun interviewSave() {
        // selectedStr is pasted verbatim inside the answer brackets, so it must already be
        // comma-separated JSON values.
        val json = "\n" +
                "        {\n" +
                "            \"context\": {\"deviceType\": \"app\", \"registrationType\": \"individual-update\", \"finalize\": true},\n" +
                "            \"data\": {\"category\": \".prefCodeList\", \"answer\": [${monshinSelected.monshinStepThree.selectedStr}]}\n" +
                "        }\n" +
                "        "
        val postData = json
        // Runs asynchronously; the outcome arrives in interviewSaveInfo.
        InterviewSave(interviewSaveInfo, this, postData).execute()
    }

    private val interviewSaveInfo = object : RequestCallback {
        // Leaving requires both the request and its result to report success; ret!! throws if the
        // result is null.
        override fun response(base: BaseRequest) {
            if (base.success) {
                val ret = (base as InterviewSave).result
                if (ret!!.success) {
                    onBackPressed()
                } else {
                    Logger.e("save interview data failed")
                    netError()
                }
            } else {
                Logger.e("save interview data failed")
                netError()
            }
        }
    }

    private fun netError() {
        // Refreshes the button so it is enabled again if the answer is still finished, then opens
        // the error screen in a cleared task.
        setUpdateBtn()
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
