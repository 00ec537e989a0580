/*
 * Edits the interview's step-six answer: the user either ticks items in an expandable list built
 * from the stored job code master, or picks an "undecided" or "no shikaku" option, and the two
 * kinds of answer exclude each other. The ticked values live in shikakuList, and setUpdateBtn
 * copies them into monshinStepSix after every change. The update button is enabled only while
 * isFinished reports true after setUp. Pressing it stores the answer in the app context and posts
 * it through InterviewSave. Success closes the screen; failure opens ErrorActivity. Leaving any
 * other way runs restoreStepSix first, which puts back the values the screen started with.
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
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.daigaku.NonScrollExpandableListView
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstChildItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstGroupItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstItem
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepSix

import unnamed.DaigakuExpandableListViewAdapter

class MonshinShikakuEditActivity : ManabiBaseActivity() {
    /**
     * Set to 0 in onCreate so that the first initView builds the list, then set to 1, which stops
     * later initView calls from building it again.
     */
    var pageFlg: Int = 0
    var monshinSelected: MonshinSelectModel = MonshinSelectModel()
    var monshinStepSix: MonshinStepSix = MonshinStepSix()
    var shikakuList: MutableList<String> = mutableListOf()
    var jobCodeList: MutableList<DaigakuMstItem> = mutableListOf()
    /**
     * Holds the starting values of the step-six object taken in initView. It is cleared only after
     * a successful save, so Back and Cancel both undo unsaved edits.
     */
    private var restoreStepSix: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_shikaku_edit)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        pageFlg = 0
        jobCodeList = mutableListOf()
        // Copies the master list so that building the expandable list reads a local list.
        jobCodeList.addAll(appStorage().getJobCodeList())
        initView()
        initListener()
    }

    override fun onBackPressed() {
        // Runs before the screen closes because the listeners write directly into the
        // monshinStepSix object taken from the app context's data.
        restoreStepSix?.invoke()
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun initView(){
        monshinSelected = appContext().monshinSelectedData
        // Works on a mutable copy; the step-six object only sees the selection when setUpdateBtn
        // or the update button writes it back as a new array.
        shikakuList = monshinSelected.monshinStepSix.shikaku.toMutableList()

        if(pageFlg == 0){
            initExpandableListView()
        }

        pageFlg = 1

        // Clears both radios and disables the button before the saved values are applied below.
        findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
        findViewById<RadioButton>(R.id.radio_no_shikaku).isChecked = false
        findViewById<RelativeLayout>(R.id.rl_shikaku_update_button_group).isEnabled = false

        monshinStepSix = monshinSelected.monshinStepSix
        val target = monshinStepSix
        val selected = monshinSelected
        // Captures the field values before any edit; the listeners assign new arrays rather than
        // changing this one, so the captured array keeps the original selection.
        val origShikaku = target.shikaku
        val origNoshikaku = target.noshikaku
        val origUndecided = target.undecided
        restoreStepSix = {
            target.shikaku = origShikaku
            target.noshikaku = origNoshikaku
            target.undecided = origUndecided
            target.setUp()
            selected.setUp()
        }
        monshinStepSix.setUp()

        val noshikaku = monshinStepSix.noshikaku
        if(!noshikaku.isNullOrBlank()){
            findViewById<RadioButton>(R.id.radio_no_shikaku).isChecked = true
        }

        val undecided = monshinStepSix.undecided
        if(!undecided.isNullOrBlank()){
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = true
        }
        setUpdateBtn()
    }

    fun initListener() {
        val mThis = this
        findViewById<LinearLayout>(R.id.fl_group_radio).setOnClickListener {
            // Toggles the radio by hand from the row click. Checking it empties the selection and
            // rebuilds the list so that every box shows unchecked, then clears the "no shikaku"
            // option.
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = !findViewById<RadioButton>(R.id.radio_undecided).isChecked
            if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
                monshinStepSix.undecided = "1"
                shikakuList =  mutableListOf()
                monshinStepSix.shikaku = arrayOf()
                // The rebuild is also needed because the old adapter still holds the previous
                // shikakuList instance, which was just replaced.
                initExpandableListView()

                monshinStepSix.noshikaku = ""
                findViewById<RadioButton>(R.id.radio_no_shikaku).isChecked = false
            } else {
                monshinStepSix.undecided = ""
                initRadioBox()
            }
            setUpdateBtn()
        }

        findViewById<LinearLayout>(R.id.fl_no_shikaku_group_radio).setOnClickListener {
            // Same toggle for "no shikaku", which clears the "undecided" option and the selection
            // in the same way.
            findViewById<RadioButton>(R.id.radio_no_shikaku).isChecked = !findViewById<RadioButton>(R.id.radio_no_shikaku).isChecked
            if (findViewById<RadioButton>(R.id.radio_no_shikaku).isChecked) {
                monshinStepSix.noshikaku = "1"
                shikakuList =  mutableListOf()
                monshinStepSix.shikaku = arrayOf()
                initExpandableListView()

                monshinStepSix.undecided = ""
                findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
            } else {
                monshinStepSix.noshikaku = ""
                initRadioBox()
            }
            setUpdateBtn()
        }

        findViewById<TextView>(R.id.tv_shikaku_cancel_button).setOnClickListener {
            onBackPressed()
        }
        findViewById<RelativeLayout>(R.id.rl_shikaku_update_button_group).setOnClickListener {
            // Continues only when isFastClick returns true. The button is then disabled so that it
            // can't be sent twice while the request runs; netError enables it again through
            // setUpdateBtn.
            if(isFastClick()) {
                findViewById<RelativeLayout>(R.id.rl_shikaku_update_button_group).isEnabled = false
                findViewById<TextView>(R.id.tv_shikaku_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
                // Writes the selection back, recomputes both objects and stores them in the app
                // context before interviewSave reads them.
                monshinStepSix.shikaku = shikakuList.toTypedArray()
                monshinSelected.monshinStepSix = monshinStepSix
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected

                mThis.interviewSave()
            }
        }
    }

    private fun setUpdateBtn(){
        // Syncs the selection into monshinStepSix on every change, so the object always matches
        // what is on screen when isFinished is checked.
        monshinStepSix.shikaku = shikakuList.toTypedArray()
        monshinStepSix.setUp()

        if(monshinStepSix.isFinished){
            findViewById<RelativeLayout>(R.id.rl_shikaku_update_button_group).isEnabled = true
            findViewById<TextView>(R.id.tv_shikaku_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_enabale_shape)
        } else {
            findViewById<RelativeLayout>(R.id.rl_shikaku_update_button_group).isEnabled = false
            findViewById<TextView>(R.id.tv_shikaku_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
        }
    }

    private fun initRadioBox(){
        // Clears whichever radio is checked along with its field; callers run this once the list
        // holds any value.
        if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
            monshinStepSix.undecided = ""
        }
        if (findViewById<RadioButton>(R.id.radio_no_shikaku).isChecked) {
            findViewById<RadioButton>(R.id.radio_no_shikaku).isChecked = false
            monshinStepSix.noshikaku = ""
        }
    }

    private val interviewSaveInfo =  object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Failure is checked at two levels, the request itself and the result it returns, and
            // both lead to netError.
            if (!base.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }

            val interviewSave = base as InterviewSave
            val result = interviewSave.result
            if (!result!!.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }

            // Drops the restore action so that the saved values survive the onBackPressed call
            // that closes the screen.
            restoreStepSix = null
            onBackPressed()
        }
    }

    private fun initExpandableListView() {
        // ExpandableListViewのgroup用リスト
        val groupList = mutableListOf<DaigakuMstGroupItem>()
        // Builds fresh group and child items on every call and ticks each child whose value is in
        // shikakuList.
        for (item in jobCodeList) {
            // group
            val group = DaigakuMstGroupItem()
            group.label = item.label

            // childリスト
            // group.set(groupItem, child)とすると取り寄せた同じgroupとなってしまうので
            // 新規で作成する
            val childList = mutableListOf<DaigakuMstChildItem>()
            var checkChildCount = 0
            for (childrenItem in item.items) {
                val childItem = DaigakuMstChildItem()
                childItem.label = childrenItem.label
                childItem.value = childrenItem.value

                if(shikakuList.contains(childrenItem.value)){
                    childItem.isChecked = true
                    checkChildCount++;
                } else {
                    childItem.isChecked = false
                }
                childList.add(childItem)
            }
            group.items = childList.toTypedArray()

            // checkStatus is 0 for none ticked, 1 for all ticked and 2 for some ticked. For
            // example, a group of 3 children with 2 values in the list gets 2.
            if(checkChildCount == 0){
                group.checkStatus = 0
            } else {
                if(checkChildCount == group.items.size){
                    group.checkStatus = 1
                } else {
                    group.checkStatus = 2
                }
            }

            // groupのリストに加える
            groupList.add(group)
        }

        // 以下adapterへのデータ設定
        val childrenList = ArrayList<MutableList<DaigakuMstChildItem>>()
        for (group in groupList) {
            // The children lists hold the same child objects as group.items, so a toggle made
            // through childrenList is seen when setChildChecked counts group.items.
            val children = ArrayList<DaigakuMstChildItem>()
            children.addAll(group.items)
            childrenList.add(children)
        }

        // The trailing callback applies the same rules as a child click: any selection clears the
        // radios, and the button state is recomputed.
        val adapter = DaigakuExpandableListViewAdapter(
            this,
            groupList,
            childrenList,
            shikakuList
        )

        {
            if (!shikakuList.isNullOrEmpty()) {
                initRadioBox()
            }
            setUpdateBtn()
        }

        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setAdapter(adapter)
        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).collapseGroup(0)

        // groupのクリック
        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setOnGroupClickListener { _, _, i, _ ->
            // i = index

            // setOnGroupClickListenerだけでは展開されないのでfalseを返す
            false
        }

        val mThis = this
        // childのクリック
        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setOnChildClickListener { _, _, i, i1, _ ->
            // i = 親グループのindex
            // i1 = 子グループのindex

            setChildChecked(groupList[i], childrenList[i][i1], !childrenList[i][i1].isChecked)
            adapter.notifyDataSetChanged()
            if (!shikakuList.isNullOrEmpty()) {
                mThis.initRadioBox()
            }
            mThis.setUpdateBtn()

            // クリックを処理済みとしてtrueを返す
            true
        }

        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setOnGroupCollapseListener {
            // [it] groupの折り畳んだ位置

        }

        findViewById<NonScrollExpandableListView>(R.id.ev_monshin_gakumon_list).setOnGroupExpandListener {
            // [it] groupの展開した位置

        }
    }

    /**
     * Adds or removes the child's value; remove drops only the first matching occurrence. It then
     * recounts the group's ticked children to set checkStatus with the same 0, 1 and 2 rule used
     * when the list is built.
     */
    private fun setChildChecked(groupItem: DaigakuMstGroupItem, childItem: DaigakuMstChildItem, isCheck: Boolean) {
        // isChecked変更
        childItem.isChecked = isCheck
        if(childItem.isChecked){
            shikakuList.add(childItem.value)
        } else {
            shikakuList.remove(childItem.value)
        }

        // 親groupのcheckStatusを判定して変更する
        var checkPrentCount = 0
        for(child in groupItem.items) {
            if(child.isChecked){
                checkPrentCount++
            }
        }

        if(checkPrentCount ==  0){
            groupItem.checkStatus = 0
        } else {
            if(checkPrentCount ==  groupItem.items.size){
                groupItem.checkStatus = 1
            } else {
                groupItem.checkStatus = 2
            }
        }
    }

    private fun interviewSave() {
        // selectedStr is inserted as it stands between the array brackets, so it must already be a
        // valid list of JSON elements; an empty string gives an empty array.
        val param = """
        {
            "context": {"deviceType": "app", "registrationType": "individual-update", "finalize": true},
            "data": {"category": ".jobCodeList", "answer": [${monshinSelected.monshinStepSix.selectedStr}]}
        }
        """
        val request = InterviewSave(interviewSaveInfo, this, param)
        request.execute()
    }

    private fun netError(){
        // Recomputes the button so that it is enabled again if the answer is still complete, then
        // opens the error screen with NEW_TASK and CLEAR_TOP flags.
        setUpdateBtn()
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
