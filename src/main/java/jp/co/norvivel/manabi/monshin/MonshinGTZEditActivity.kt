/*
 * Lets the user set the fourth interview step as a deviation-score range, a GTZ range or an
 * "undecided" flag, and saves it to the server. initContext builds the picker lists, and initView
 * loads the current step from the shared appContext data and snapshots it. Each picker dialog or
 * radio toggle then goes through resetPullDownList or setUpdateBtn, which write the selections
 * straight into the shared step object and enable the update button only when the step reports
 * isFinished. Because edits land in shared state at once, onBackPressed replays the snapshot
 * unless a save has succeeded. Choosing one kind of range clears the other, and choosing a range
 * clears undecided.
 */
package jp.co.norvivel.manabi.monshin

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.listLabel
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstSubItem
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.monshin.model.InterviewSaveResult
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepFour

class MonshinGTZEditActivity : ManabiBaseActivity() {
    /**
     * Is 0 until initView has run once and 1 afterwards, so initListener attaches the click
     * handlers only on the first initView call.
     */
    var pageFlg = 0
    /**
     * Like the other three selected fields, this holds a list index, not a value: 0 is the
     * placeholder label and, in the deviation lists, index 1 means 80 and index 9 means 40.
     */
    var selectedDeviationMin = 0
    var selectedDeviationMax = 0 // 選択された偏差値（初期状態は空）
    /**
     * GTZ selections are indices into gtzMinList and gtzMaxList and are stored into gtzF and gtzT
     * unchanged, whereas deviation indices are turned back into their numeric scores before
     * storing.
     */
    var selectedGtzMin = 0
    var selectedGtzMax = 0   // 選択されたGTZ（初期状態は空）
    var monshinSelected: MonshinSelectModel = MonshinSelectModel() //選択された問診の項目

    var monshinStepFour: MonshinStepFour = MonshinStepFour() //問診ステップ４のデータ

    //for pickup setting
    var deviationMinList: MutableList<String> = mutableListOf()      // 偏差値リスト
    var deviationMaxList: MutableList<String> = mutableListOf()

    /**
     * Filled from the app-wide master in initContext; each entry's label becomes one picker row
     * after the placeholder.
     */
    var gtzMstList: MutableList<DaigakuMstSubItem> = mutableListOf()         // GTZリスト
    var gtzMinList: MutableList<String> = mutableListOf()
    var gtzMaxList: MutableList<String> = mutableListOf()
    var daigakuMst: DaigakuMstResult = DaigakuMstResult()
    /**
     * Set by initView to a closure that writes back the step-four fields as they were on entry; it
     * is cleared after a successful save, so leaving the screen after that point keeps the saved
     * values.
     */
    private var restoreStepFour: (() -> Unit)? = null

    /**
     * Handles the save response: a failed request or a result without success goes to netError,
     * otherwise the snapshot is dropped before leaving so the saved values are not rolled back.
     */
    private val interviewSaveInfo: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }

            // The callback is only registered with InterviewSave, so the cast matches; the !!
            // assumes a successful request always carries a result.
            val interviewSaveRes: InterviewSaveResult = (base as InterviewSave).result!!
            if (interviewSaveRes.success) {
                restoreStepFour = null
                onBackPressed()
            } else {
                Logger.e("save interview data failed")
                netError()
            }
        }
    }

    /**
     * 生成
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_monshin_gtz_edit)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        initContext()
        initView()
    }

    override fun onBackPressed() {
        // Runs before the activity finishes, so cancel, the up arrow and the system back all undo
        // the live edits made by setUpdateBtn.
        restoreStepFour?.invoke()
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routed through onBackPressed so the snapshot restore also runs for the action-bar arrow.
        onBackPressed()
        return true
    }

    /**
     * 初期化 変数
     */
    private fun initContext() {
        daigakuMst = appContext().daigakuMstData // GTZマスタ
        gtzMstList.addAll(daigakuMst.gtz)

        pageFlg = 0

        // for pick up
        //偏差値リスト
        val tempList : MutableList<String> = mutableListOf()

        // Counts down from 80 to 40 in steps of 5, giving nine entries "80", "75", … "40"; the
        // list is in descending order, which the swap in resetPullDownList relies on.
        run {
            var i = 80
            while (i <= 80 && i >= 40) {
                tempList.add(i.toString())
                if (i == 40) break
                i -= 5
            }
        }

        // Index 0 of every picker list is a placeholder label, so a position of 0 means nothing
        // chosen.
        deviationMinList.add(listLabel[0])
        deviationMaxList.add(listLabel[1])

        deviationMinList.addAll(tempList)
        deviationMaxList.addAll(tempList)

        gtzMinList.add(listLabel[0])
        gtzMaxList.add(listLabel[1])

        // The min and max GTZ lists get the same labels in master order, so a GTZ index refers to
        // the same entry in both.
        for (gtz in gtzMstList) {
            gtzMinList.add(gtz.label)
            gtzMaxList.add(gtz.label)
        }
    }

    /**
     * 初期化 コントロール
     */
    fun initView() {
        // イベント設定
        if(pageFlg==0){
            // Keeps listeners from being attached again if initView runs a second time.
            initListener()
        }
        val radioYes: RadioButton = findViewById(R.id.radio_undecided)
        radioYes.isChecked = false

        findViewById<RelativeLayout>(R.id.rl_gtz_update_button_group).isEnabled = false//ボタン更新
        monshinSelected = appContext().monshinSelectedData
        // The edits below act on this object in place, so the instance reachable through
        // appContext changes as the user picks.
        monshinStepFour = monshinSelected.monshinStepFour
        val step = monshinStepFour
        val origHensachiF = step.hensachiF
        val origHensachiT = step.hensachiT
        val origGtzF = step.gtzF
        val origGtzT = step.gtzT
        val origUndecided = step.undecided
        // Captures the original primitive values and the same step instance, so invoking it later
        // resets that shared object even after setUpdateBtn has overwritten its fields.
        restoreStepFour = {
            step.hensachiF = origHensachiF
            step.hensachiT = origHensachiT
            step.gtzF = origGtzF
            step.gtzT = origGtzT
            step.undecided = origUndecided
            step.setUp()
        }
        monshinStepFour.setUp()//文字生成

        // hensachiF holds a score, so its index is found by string match: 65 matches "65" at index
        // 4, while a stored 0 matches nothing and leaves index 0, the placeholder.
        for ( i in 0..(deviationMinList.size-1) ){
            if(deviationMinList[i] == monshinStepFour.hensachiF.toString() ){
                selectedDeviationMin = i
                break
            }
        }

        for ( i in 0..(deviationMaxList.size - 1)){
            if(deviationMaxList[i] == monshinStepFour.hensachiT.toString() ){
                selectedDeviationMax = i
                break
            }
        }
        // gtzF and gtzT already hold list indices, so they are used directly.
        selectedGtzMin = monshinStepFour.gtzF
        selectedGtzMax = monshinStepFour.gtzT
        // A stored deviation range disables the GTZ pickers, and updatePickerView(true) zeroes the
        // GTZ indices just read, so the deviation range wins if both were stored.
        if(selectedDeviationMin != 0 || selectedDeviationMax != 0){
            updatePickerView(true)
            findViewById<TextView>(R.id.tv_deviation_min).text = deviationMinList[selectedDeviationMin]
            findViewById<TextView>(R.id.tv_deviation_max).text = deviationMaxList[selectedDeviationMax]
        }
        // Reached with nonzero GTZ indices only when no deviation range was stored; disables the
        // deviation pickers instead.
        if(selectedGtzMin != 0 || selectedGtzMax != 0){
            updatePickerView(false)
            findViewById<TextView>(R.id.tv_gtz_min).text = gtzMinList[selectedGtzMin]
            findViewById<TextView>(R.id.tv_gtz_max).text = gtzMaxList[selectedGtzMax]
        }

        val undecided:String? = monshinStepFour.undecided//undecided
        // Any non-blank value counts as undecided; this activity itself only ever writes "1" or
        // "".
        if( undecided != null && !undecided.isBlank()){
            val radioYes: RadioButton = findViewById(R.id.radio_undecided)
            radioYes.isChecked = true
        }

        // Writes the loaded selection back into the step and sets the update button's enabled
        // state and background from isFinished.
        setUpdateBtn()//ボタン更新
        pageFlg = 1
    }

    /**
     * イベント設定
     */
    fun initListener() {

        // Codes 1 to 4 tell showWheelPicker which list to show and which selection field it edits.
        findViewById<FrameLayout>(R.id.fl_deviation_min_group).setOnClickListener { showWheelPicker(1) }
        findViewById<FrameLayout>(R.id.fl_deviation_max_group).setOnClickListener { showWheelPicker(2) }
        findViewById<FrameLayout>(R.id.fl_gtz_min_group).setOnClickListener { showWheelPicker(3) }
        findViewById<FrameLayout>(R.id.fl_gtz_max_group).setOnClickListener { showWheelPicker(4) }

        // 進路先は未定ラジオボタン処理
        findViewById<LinearLayout>(R.id.fl_group_four).setOnClickListener {
            // Tapping anywhere on the row flips the radio button.
            if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
                findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
            } else {
                findViewById<RadioButton>(R.id.radio_undecided).isChecked = true
            }
            // Checking undecided clears both ranges on screen and in the step; unchecking only
            // clears the flag and leaves the pickers as they are.
            if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
                monshinStepFour.undecided = "1"
                updatePickerView(null)
                monshinStepFour.gtzF = 0
                monshinStepFour.gtzT = 0
                monshinStepFour.hensachiF = 0
                monshinStepFour.hensachiT = 0
            } else {
                monshinStepFour.undecided = ""
            }
            // After an uncheck with nothing selected, this re-enables both picker groups; after a
            // check the same reset already ran above, so this call repeats it.
            if (selectedDeviationMin == 0 && selectedDeviationMax == 0 &&
                    selectedGtzMin == 0 && selectedGtzMax == 0) {
                updatePickerView(null)
            }
            setUpdateBtn()//ボタン更新
        }
        //キャンセル
        findViewById<TextView>(R.id.tv_gtz_cancel_button).setOnClickListener { onBackPressed() }

        //更新
        findViewById<RelativeLayout>(R.id.rl_gtz_update_button_group).setOnClickListener {
            // Proceeds only when isFastClick returns true; the button is then disabled and greyed,
            // and netError is what re-enables it if the save fails.
            if (isFastClick()) {
                findViewById<RelativeLayout>(R.id.rl_gtz_update_button_group).isEnabled = false

                findViewById<TextView>(R.id.tv_gtz_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)

                // Same conversion as setUpdateBtn: GTZ indices are stored as they are, deviation
                // indices become scores such as 80, and index 0 becomes 0.
                monshinStepFour.gtzF = selectedGtzMin
                monshinStepFour.gtzT = selectedGtzMax
                if (selectedDeviationMin > 0) {
                    monshinStepFour.hensachiF = deviationMinList[selectedDeviationMin].toInt()
                } else {
                    monshinStepFour.hensachiF = 0
                }
                if (selectedDeviationMax > 0) {
                    monshinStepFour.hensachiT = deviationMaxList[selectedDeviationMax].toInt()
                } else {
                    monshinStepFour.hensachiT = 0
                }
                monshinStepFour.undecided = ""
                if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
                    monshinStepFour.undecided = "1"
                }
                // interviewSave reads selectedStr from monshinSelected, so the step must be stored
                // here before the request is built.
                monshinSelected.monshinStepFour = monshinStepFour
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected

                interviewSave()

            }
        }
    }

    /**
     * ボタン 更新
     */
    private fun setUpdateBtn() {
        // Called after every change; it rewrites all step fields from the current selections, so
        // the shared step mirrors the screen. Example: deviation indices 3 and 1 become hensachiF
        // 70 and hensachiT 80.
        monshinStepFour.gtzF = selectedGtzMin
        monshinStepFour.gtzT = selectedGtzMax
        if (selectedDeviationMin > 0) {
            monshinStepFour.hensachiF = deviationMinList[selectedDeviationMin].toInt()
        } else {
            monshinStepFour.hensachiF = 0
        }

        if (selectedDeviationMax > 0) {
            monshinStepFour.hensachiT = deviationMaxList[selectedDeviationMax].toInt()
        } else {
            monshinStepFour.hensachiT = 0
        }
        monshinStepFour.undecided = ""
        if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
            monshinStepFour.undecided = "1"
        }
        monshinStepFour.setUp()
        monshinSelected.monshinStepFour = monshinStepFour
        monshinSelected.setUp()
        // isFinished is read after setUp, so it reflects the fields just written.
        if (monshinStepFour.isFinished) {
            findViewById<RelativeLayout>(R.id.rl_gtz_update_button_group).isEnabled = true
            findViewById<TextView>(R.id.tv_gtz_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_enabale_shape)

        } else {
            findViewById<RelativeLayout>(R.id.rl_gtz_update_button_group).isEnabled = false
            findViewById<TextView>(R.id.tv_gtz_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
        }
    }
    //選択解除（未定）
    private fun initRadioBox() {
        // Acts only when the radio is checked, so a chosen range simply drops the undecided flag.
        if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
            monshinStepFour.undecided = ""
        }
    }
    /**
     * 選択解除（GTZ, 偏差値）
     */
    private fun resetPullDownList() {
        // The lists run from high to low, so a smaller min index means a higher score; swapping
        // keeps the lower score in min. Example: min index 1 (80) and max index 3 (70) swap to min
        // 70, max 80.
        if (selectedDeviationMin != 0 && selectedDeviationMax != 0 &&
                selectedDeviationMin < selectedDeviationMax) {
            val temp = selectedDeviationMin
            selectedDeviationMin = selectedDeviationMax
            selectedDeviationMax = temp
            findViewById<TextView>(R.id.tv_deviation_min).text =deviationMinList[selectedDeviationMin]
            findViewById<TextView>(R.id.tv_deviation_max).text =deviationMaxList[selectedDeviationMax]
        }

        // A chosen deviation bound wipes the GTZ range, keeping the two kinds exclusive.
        if (selectedDeviationMin != 0 || selectedDeviationMax != 0) {
            selectedGtzMin = 0
            selectedGtzMax = 0
            findViewById<TextView>(R.id.tv_gtz_min).text =gtzMinList[selectedGtzMin]
            findViewById<TextView>(R.id.tv_gtz_max).text =gtzMaxList[selectedGtzMax]
        }
        // Same swap rule for GTZ: when both are set, the min index ends up no smaller than the max
        // index.
        if (selectedGtzMin != 0 && selectedGtzMax != 0 &&
                selectedGtzMin < selectedGtzMax) {
            val temp = selectedGtzMin
            selectedGtzMin = selectedGtzMax
            selectedGtzMax = temp
            findViewById<TextView>(R.id.tv_gtz_min).text =gtzMinList[selectedGtzMin]
            findViewById<TextView>(R.id.tv_gtz_max).text =gtzMaxList[selectedGtzMax]
        }

        // True only when no deviation bound was set, since the block above zeroed GTZ otherwise;
        // it resets the deviation labels to placeholders.
        if (selectedGtzMin != 0 || selectedGtzMax != 0) {
            selectedDeviationMin = 0
            selectedDeviationMax = 0
            findViewById<TextView>(R.id.tv_deviation_min).text =deviationMinList[selectedDeviationMin]
            findViewById<TextView>(R.id.tv_deviation_max).text =deviationMaxList[selectedDeviationMax]
        }


        // Picking the placeholder for the only chosen bound ends here, re-enabling and resetting
        // both groups.
        if (selectedDeviationMin == 0 && selectedDeviationMax == 0 &&
                selectedGtzMin == 0 && selectedGtzMax == 0) {
            updatePickerView(null)
        }

        // Any chosen bound drops undecided.
        if (selectedDeviationMin > 0 || selectedDeviationMax > 0 ||
                selectedGtzMin > 0 || selectedGtzMax > 0) {
            initRadioBox()
        }

        setUpdateBtn()//ボタン更新
    }
    /**
     * pickerFlg 1 to 4 selects deviation min, deviation max, GTZ min or GTZ max; any other value
     * gives an empty title and no list. Scrolling writes the position straight into the matching
     * field, and selectedTemp keeps the value from before the dialog so that cancelling can put it
     * back.
     */
    private fun showWheelPicker(pickerFlg:Int) {

        val alertDialogBuilder = AlertDialog.Builder(this)
        val dialogsView = LayoutInflater.from(this).inflate(R.layout.activity_pickup_dialog, null)
        val wheelPicker: WheelPicker = dialogsView.findViewById(R.id.wp_picker)

        val title:String = when (pickerFlg) {
            1 -> {
                wheelPicker.data = deviationMinList
                "偏差値下限選択"
            }
            2 -> {
                wheelPicker.data = deviationMaxList
                "偏差値上限選択"
            }
            3 -> {
                wheelPicker.data = gtzMinList
                "GTZ下限選択"
            }
            4 -> {
                wheelPicker.data = gtzMaxList
                "GTZ上限選択"
            }
            else -> ""
        }
        alertDialogBuilder.setTitle(title)

        // Updates the field while the user scrolls, before OK is pressed, which is why both cancel
        // paths restore selectedTemp.
        wheelPicker.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
                when (pickerFlg) {
                    1 -> {
                        selectedDeviationMin = position
                    }
                    2 -> {
                        selectedDeviationMax = position
                    }
                    3 -> {
                        selectedGtzMin = position
                    }
                    4 -> {
                        selectedGtzMax = position
                    }
                }
            }
        })
        wheelPicker.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelScrolled(offset: Int) {}
            override fun onWheelSelected(position: Int) {}
            override fun onWheelScrollStateChanged(state: Int) {}
        })

        // 選択解除対応
        val selectedTemp = when (pickerFlg) {
            1 -> {
                selectedDeviationMin
            }
            2 -> {
                selectedDeviationMax
            }
            3 -> {
                selectedGtzMin
            }
            4 -> {
                selectedGtzMax
            }
            else -> {
                0
            }
        }
        alertDialogBuilder.setView(dialogsView)
        // Sets an initial position before the dialog is shown; the current selection is applied
        // after show() below.
        wheelPicker.setSelectedItemPosition(1)
        // Updates only the label of the edited field and clears the other kind's indices when a
        // real entry was chosen, then lets resetPullDownList fix the order, labels, radio and
        // button state.
        alertDialogBuilder.setPositiveButton("OK") { dialog, i ->
            when (pickerFlg) {
                1 -> {
                    findViewById<TextView>(R.id.tv_deviation_min).text = deviationMinList[selectedDeviationMin]
                    if (selectedDeviationMin > 0) {
                        selectedGtzMin = 0
                        selectedGtzMax = 0
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_deviation_max).text = deviationMaxList[selectedDeviationMax]
                    if (selectedDeviationMax > 0) {
                        selectedGtzMin = 0
                        selectedGtzMax = 0
                    }
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_gtz_min).text = gtzMinList[selectedGtzMin]
                    if (selectedGtzMin > 0) {
                        selectedDeviationMin = 0
                        selectedDeviationMax = 0
                    }
                }
                4 -> {
                    findViewById<TextView>(R.id.tv_gtz_max).text = gtzMaxList[selectedGtzMax]
                    if (selectedGtzMax > 0) {
                        selectedDeviationMin = 0
                        selectedDeviationMax = 0
                    }
                }
            }
            resetPullDownList()
            dialog.dismiss()
        }

        // 選択解除対応
        alertDialogBuilder.setNegativeButton("キャンセル") { dialog, i ->
            when (pickerFlg) {
                // An explicit cancel restores the index and rewrites the label; selectedTemp was
                // read before any scrolling.
                1 -> {
                    selectedDeviationMin = selectedTemp
                    findViewById<TextView>(R.id.tv_deviation_min).text = deviationMinList[selectedDeviationMin]
                }
                2 -> {
                    selectedDeviationMax = selectedTemp
                    findViewById<TextView>(R.id.tv_deviation_max).text = deviationMaxList[selectedDeviationMax]
                }
                3 -> {
                    selectedGtzMin = selectedTemp
                    findViewById<TextView>(R.id.tv_gtz_min).text = gtzMinList[selectedGtzMin]
                }
                4 -> {
                    selectedGtzMax = selectedTemp
                    findViewById<TextView>(R.id.tv_gtz_max).text = gtzMaxList[selectedGtzMax]
                }
            }
            dialog.dismiss()
        }
        // The back key or a tap outside restores the index but leaves the labels alone, since
        // scrolling never changed them.
        alertDialogBuilder.setOnCancelListener {
            when (pickerFlg) {
                1 -> selectedDeviationMin = selectedTemp
                2 -> selectedDeviationMax = selectedTemp
                3 -> selectedGtzMin = selectedTemp
                4 -> selectedGtzMax = selectedTemp
            }
        }
        alertDialogBuilder.create().show()

        // Positions the wheel on the current selection once the dialog is visible.
        when (pickerFlg) {
            1 -> {
                wheelPicker.selectedItemPosition = selectedDeviationMin
            }
            2 -> {
                wheelPicker.selectedItemPosition = selectedDeviationMax
            }
            3 -> {
                wheelPicker.selectedItemPosition =selectedGtzMin
            }
            4 -> {
                wheelPicker.selectedItemPosition = selectedGtzMax
            }
        }
    }

    /**
     * 偏差値、GTZ コントロールを有効/無効
     */
    private fun updatePickerView(flg: Boolean?) {
        // null re-enables both groups at full opacity and clears every selection to placeholders;
        // true keeps deviation active and disables, dims to 0.6 and clears GTZ; false does the
        // reverse.
        if (flg == null) {
            findViewById<FrameLayout>(R.id.fl_deviation_min_group).isClickable = true
            findViewById<FrameLayout>(R.id.fl_deviation_max_group).isClickable = true
            findViewById<FrameLayout>(R.id.fl_deviation_min_group).alpha= 1.0F
            findViewById<FrameLayout>(R.id.fl_deviation_max_group).alpha= 1.0F
            selectedDeviationMin = 0
            selectedDeviationMax = 0
            findViewById<TextView>(R.id.tv_deviation_min).text =listLabel[0]
            findViewById<TextView>(R.id.tv_deviation_max).text =listLabel[1]
            findViewById<FrameLayout>(R.id.fl_gtz_min_group).isClickable = true
            findViewById<FrameLayout>(R.id.fl_gtz_max_group).isClickable = true
            findViewById<FrameLayout>(R.id.fl_gtz_min_group).alpha= 1.0F
            findViewById<FrameLayout>(R.id.fl_gtz_max_group).alpha= 1.0F
            selectedGtzMin = 0
            selectedGtzMax = 0
            findViewById<TextView>(R.id.tv_gtz_min).text =listLabel[0]
            findViewById<TextView>(R.id.tv_gtz_max).text =listLabel[1]
        } else {
            if (flg) {
                findViewById<FrameLayout>(R.id.fl_deviation_min_group).isClickable = flg
                findViewById<FrameLayout>(R.id.fl_deviation_max_group).isClickable = flg
                findViewById<FrameLayout>(R.id.fl_gtz_min_group).isClickable = !flg
                findViewById<FrameLayout>(R.id.fl_gtz_max_group).isClickable = !flg
                findViewById<FrameLayout>(R.id.fl_gtz_min_group).alpha= 0.6F
                findViewById<FrameLayout>(R.id.fl_gtz_max_group).alpha= 0.6F
                selectedGtzMin = 0
                selectedGtzMax = 0
                findViewById<TextView>(R.id.tv_gtz_min).text =listLabel[0]
                findViewById<TextView>(R.id.tv_gtz_max).text =listLabel[1]
            } else {
                findViewById<FrameLayout>(R.id.fl_deviation_min_group).isClickable = flg
                findViewById<FrameLayout>(R.id.fl_deviation_max_group).isClickable = flg
                findViewById<FrameLayout>(R.id.fl_gtz_min_group).isClickable = !flg
                findViewById<FrameLayout>(R.id.fl_gtz_max_group).isClickable = !flg
                findViewById<FrameLayout>(R.id.fl_deviation_min_group).alpha= 0.6F
                findViewById<FrameLayout>(R.id.fl_deviation_max_group).alpha= 0.6F
                selectedDeviationMin = 0
                selectedDeviationMax = 0
                findViewById<TextView>(R.id.tv_deviation_min).text =listLabel[0]
                findViewById<TextView>(R.id.tv_deviation_max).text =listLabel[1]
            }
        }
    }

    /**
     * APIコール　問診_インタビュー_保存
     */
    private fun interviewSave() {
        // selectedStr is inserted verbatim between the brackets of answer, so it must already be
        // comma-separated JSON items; no escaping happens here.
        val params = """
        {
            "context": {"deviceType": "app", "registrationType": "individual-update", "finalize": true},
            "data": {"category": "ability", "answer": [${monshinSelected.monshinStepFour.selectedStr}]}
        }
        """
        // The response is delivered to interviewSaveInfo.
        InterviewSave(interviewSaveInfo, this, params).execute()
    }

    private fun netError() {
        // Recomputes the button from the current step, re-enabling it when the step is finished
        // after the update click had disabled it.
        setUpdateBtn()
        val intent = Intent(this, ErrorActivity::class.java)
        // Opens the error screen with NEW_TASK and CLEAR_TOP; this activity is not finished here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

}
