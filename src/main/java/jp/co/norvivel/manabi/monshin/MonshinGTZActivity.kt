/*
 * Runs the questionnaire step where the user picks a deviation-score range, or a GTZ range from
 * the shared master data, or marks the choice undecided, and then sends it to the server. onCreate
 * builds the picker lists once. Every onResume reloads the saved step-four answer from the app
 * context, maps it back to list indices and restores the screen. Wheel-picker dialogs write into
 * the shared index fields, and resetPullDownList keeps the two ranges exclusive and ordered.
 * setStepFourProgress and setNextBtn then copy the indices into the model. Next posts through
 * InterviewSave; back restores the snapshot taken on resume.
 */
package jp.co.norvivel.manabi.monshin

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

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
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepFour

import kotlinx.android.synthetic.main.activity_monshin_gtz.*

class MonshinGTZActivity : ManabiBaseActivity() {

    // 0 until initView has run once, then 1, so listeners are attached only on the first resume
    // even though initView runs on every resume.
    var pageFlg = 0

    // Each selected value is an index into its matching list, not a score; index 0 is the
    // placeholder label, meaning nothing chosen.
    var selectedDeviationMin = 0
    var selectedDeviationMax = 0
    var selectedGtzMin = 0
    var selectedGtzMax = 0

    var monshinSelected = MonshinSelectModel()
    // Copy of the step-four answer as it stood when the screen resumed; the back button puts it
    // back into the app context, discarding edits made here.
    var monshinStepFourBk = MonshinStepFour()
    var monshinStepFour = MonshinStepFour()
    // Each list holds a placeholder at index 0, then 80, 75, …, 40: ten entries in all, with
    // higher indices meaning lower scores.
    var deviationMinList = mutableListOf<String>()
    var deviationMaxList = mutableListOf<String>()
    var gtzMstList = mutableListOf<DaigakuMstSubItem>()
    // Hold the placeholder, then one label per GTZ master item in master order, so a GTZ index is
    // 1 + the master position.
    var gtzMinList = mutableListOf<String>()
    var gtzMaxList = mutableListOf<String>()

    var daigakuMst = DaigakuMstResult()

    // Treats a failed transport and a reply whose result reports failure the same way: both go to
    // the error screen. Only a double success opens the next questionnaire step. The result!!
    // throws if a successful request carries no result.
    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            val req = base as InterviewSave
            val result = req.result!!
            if (!result.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            val intent = Intent(this@MonshinGTZActivity, MonshinGakumonActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_gtz)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        initContext()
    }

    override fun onResume() {
        super.onResume()
        getMonshinSelected()
    }

    // Up navigation returns to the home screen and clears the activities above it instead of going
    // back one step.
    override fun onSupportNavigateUp(): Boolean {
        val intent = Intent(this, HomeBottomBaseActivity::class.java)
            .apply {
                flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        startActivity(intent)
        return true
    }

    // Runs once from onCreate, so the lists are filled only once and are not duplicated when the
    // screen resumes.
    private fun initContext() {
        this.daigakuMst = appContext().daigakuMstData
        gtzMstList.addAll(daigakuMst.gtz)

        pageFlg = 0
        var deviationList = mutableListOf<String>()
        // Counts down, so the list reads 80, 75, 70, 65, 60, 55, 50, 45, 40.
        for (num in 80 downTo 40 step 5) {
            deviationList.add(num.toString())
        }

        deviationMinList.add(listLabel[0])
        deviationMaxList.add(listLabel[1])
        deviationMinList.addAll(deviationList)
        deviationMaxList.addAll(deviationList)

        gtzMinList.add(listLabel[0])
        gtzMaxList.add(listLabel[1])
        for (item in gtzMstList) {
            gtzMinList.add(item.label)
            gtzMaxList.add(item.label)
        }
    }

    // Rebuilds the screen from the app-context answer; it is reached through getMonshinSelected on
    // each onResume.
    fun initView(){
        if (pageFlg == 0) {
            initListener()
        }
        monshin_progressbar.progress = 0

        radio_undecided.isChecked = false
        tv_back.visibility = View.VISIBLE
        tv_next.isEnabled = false

        monshinSelected = appContext().monshinSelectedData
        // The snapshot must be taken before any edits below touch the step-four model.
        monshinStepFourBk()
        monshinStepFour = monshinSelected.monshinStepFour
        monshinStepFour.setUp()

        // Hensachi is stored as the score itself, so it is mapped back to an index by matching
        // text; e.g. 70 matches "70" at index 3. When nothing matches (a stored 0 matches no
        // entry), the index keeps its earlier value.
        for ((idx, item) in deviationMinList.withIndex()) {
            if (item == monshinStepFour.hensachiF.toString()) {
                selectedDeviationMin = idx
                break
            }
        }
        for ((idx, item) in deviationMaxList.withIndex()) {
            if (item == monshinStepFour.hensachiT.toString()) {
                selectedDeviationMax = idx
                break
            }
        }
        // GTZ is stored as the list index itself, so it is used directly.
        selectedGtzMin = monshinStepFour.gtzF
        selectedGtzMax = monshinStepFour.gtzT

        // updatePickerView(true) zeroes both GTZ indices, so if the stored answer has both a
        // deviation and a GTZ range, the deviation range wins and the GTZ block below is skipped.
        if (selectedDeviationMin != 0 || selectedDeviationMax != 0) {
            updatePickerView(true)
            tv_deviation_min.text = deviationMinList[selectedDeviationMin]
            tv_deviation_max.text = deviationMaxList[selectedDeviationMax]
        }
        if (selectedGtzMin != 0 || selectedGtzMax != 0) {
            updatePickerView(false)
            tv_gtz_min.text = gtzMinList[selectedGtzMin]
            tv_gtz_max.text = gtzMaxList[selectedGtzMax]

        }

        // Any non-blank undecided value restores the checkbox; the code writes "1" for checked and
        // "" for unchecked.
        if (!monshinStepFour.undecided.isNullOrBlank()) {
            radio_undecided.isChecked = true
        }

        setStepFourProgress()
        setNextBtn()
        // Marks initialisation as done, so later resumes skip initListener.
        pageFlg = 1
    }

    // Picker ids 1–4 select deviation min, deviation max, GTZ min and GTZ max in showWheelPicker.
    fun initListener() {
        fl_deviation_min_group.setOnClickListener {
            showWheelPicker(1)
        }
        fl_deviation_max_group.setOnClickListener {
            showWheelPicker(2)
        }
        fl_gtz_min_group.setOnClickListener {
            showWheelPicker(3)
        }
        fl_gtz_max_group.setOnClickListener {
            showWheelPicker(4)
        }
        fl_group_four.setOnClickListener {
            radio_undecided.isChecked = !radio_undecided.isChecked
            // Checking undecided clears both ranges on screen and in the model and re-enables both
            // groups.
            if (radio_undecided.isChecked) {
                monshinStepFour.undecided = "1"
                updatePickerView(null)
                monshinStepFour.gtzF = 0
                monshinStepFour.gtzT = 0
                monshinStepFour.hensachiF = 0
                monshinStepFour.hensachiT = 0
            } else {
                monshinStepFour.undecided = ""
            }
            // Unchecking with no range chosen also resets and unlocks both groups.
            if (
                selectedDeviationMin == 0 && selectedDeviationMax == 0 &&
                selectedGtzMin == 0 && selectedGtzMax == 0
            ) {
                updatePickerView(null)
            }
            setStepFourProgress()
            setNextBtn()
        }
        // Restores the snapshot into the app context before leaving, so choices not yet saved are
        // lost.
        tv_back.setOnClickListener {
            appContext().monshinSelectedData.monshinStepFour = monshinStepFourBk
            startActivity(Intent(this, MonshinAreaActivity::class.java))
        }
        tv_next.setOnClickListener {
            // The body runs only when isFastClick() returns true; the button is then disabled so a
            // second tap cannot send twice before the activity changes.
            if (isFastClick()) {
                tv_next.isEnabled = false
                tv_next.setBackgroundResource(R.drawable.monshin_button_disable_corner)
                // GTZ is saved as its index, but deviation is saved as the parsed score from the
                // list, with 0 meaning none.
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
                if (radio_undecided.isChecked) {
                    monshinStepFour.undecided = "1"
                }
                // Stored into the app context before the request, so the next screen and later
                // resumes see this answer even if the save fails.
                monshinSelected.monshinStepFour = monshinStepFour
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected
                interviewSave()
            }
        }
    }

    private fun getMonshinSelected() {
        initView()
    }

    // Copies the current selections into the model, then reads the overall progress from
    // monshinSelected after setUp() to drive the progress bar.
    private fun setStepFourProgress() {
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
        if (radio_undecided.isChecked) {
            monshinStepFour.undecided = "1"
        }
        monshinSelected.monshinStepFour = monshinStepFour
        monshinStepFour.setUp()
        monshinSelected.monshinStepFour = monshinStepFour
        monshinSelected.setUp()
        monshinSelected.let {
            monshin_progressbar.progress = it.progress.toInt()
        }
    }

    // Repeats the same model sync as setStepFourProgress, then enables Next only when the
    // step-four model reports isFinished after setUp().
    private fun setNextBtn() {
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
        if (radio_undecided.isChecked) {
            monshinStepFour.undecided = "1"
        }
        monshinStepFour.setUp()
        monshinSelected.monshinStepFour = monshinStepFour
        monshinSelected.setUp()

        if (monshinStepFour.isFinished) {
            tv_next.isEnabled = true
            tv_next.setBackgroundResource(R.drawable.monshin_button_normal_corner)
        } else {
            tv_next.isEnabled = false
            tv_next.setBackgroundResource(R.drawable.monshin_button_disable_corner)
        }
    }

    // Picking any range clears the undecided checkbox and its model value.
    private fun initRadioBox() {
        if (radio_undecided.isChecked) {
            radio_undecided.isChecked = false
            monshinStepFour.undecided = ""
        }
    }

    // Runs after every OK in a picker to make deviation and GTZ mutually exclusive and to order
    // each pair.
    private fun resetPullDownList() {
        // Lists are descending, so a smaller min index means a larger score; swapping keeps min ≤
        // max. E.g. min index 1 (80) and max index 3 (70) become min 3 (70) and max 1 (80).
        if (selectedDeviationMin != 0 && selectedDeviationMax != 0) {
            if (selectedDeviationMin < selectedDeviationMax) {
                val tmp = selectedDeviationMin
                selectedDeviationMin = selectedDeviationMax
                selectedDeviationMax = tmp

                tv_deviation_min.text = deviationMinList[selectedDeviationMin]
                tv_deviation_max.text = deviationMaxList[selectedDeviationMax]
            }
        }

        // A deviation choice takes priority: it zeroes GTZ, so the GTZ checks below are skipped.
        if (selectedDeviationMin != 0 || selectedDeviationMax != 0) {
            selectedGtzMin = 0
            selectedGtzMax = 0
            tv_gtz_min.text = gtzMinList[selectedGtzMin]
            tv_gtz_max.text = gtzMaxList[selectedGtzMax]
        }
        // Keeps the GTZ min index at or above the max index, the same way as the deviation pair.
        if (selectedGtzMin != 0 && selectedGtzMax != 0) {
            if (selectedGtzMin < selectedGtzMax) {
                val tmp = selectedGtzMin
                selectedGtzMin = selectedGtzMax
                selectedGtzMax = tmp

                tv_gtz_min.text = gtzMinList[selectedGtzMin]
                tv_gtz_max.text = gtzMaxList[selectedGtzMax]
            }
        }
        if (selectedGtzMin != 0 || selectedGtzMax != 0) {
            selectedDeviationMin = 0
            selectedDeviationMax = 0

            tv_deviation_min.text = deviationMinList[selectedDeviationMin]
            tv_deviation_max.text = deviationMaxList[selectedDeviationMax]
        }

        // With nothing selected, both groups are unlocked and reset to their placeholders.
        if(
            selectedDeviationMin == 0 && selectedDeviationMax == 0 &&
            selectedGtzMin == 0 && selectedGtzMax == 0
        ) {
            updatePickerView(null)
        }
        if(
            selectedDeviationMin > 0 || selectedDeviationMax > 0 ||
            selectedGtzMin > 0 || selectedGtzMax > 0
        ) {
            initRadioBox()
        }
        setStepFourProgress()
        setNextBtn()
    }

    // Copies the fields one by one into a new object, so later changes to monshinStepFour do not
    // alter the snapshot.
    private fun monshinStepFourBk() {
        monshinStepFourBk = MonshinStepFour()
        monshinStepFourBk.gtzF = appContext().monshinSelectedData.monshinStepFour.gtzF
        monshinStepFourBk.gtzT = appContext().monshinSelectedData.monshinStepFour.gtzT
        monshinStepFourBk.hensachiF = appContext().monshinSelectedData.monshinStepFour.hensachiF
        monshinStepFourBk.hensachiT = appContext().monshinSelectedData.monshinStepFour.hensachiT
        monshinStepFourBk.undecided = appContext().monshinSelectedData.monshinStepFour.undecided
        monshinStepFourBk.isFinished = appContext().monshinSelectedData.monshinStepFour.isFinished
    }

    // pickerFlg picks the list, the title and the index field; ids outside 1–4 leave the picker
    // without data and an empty title.
    private fun showWheelPicker(pickerFlg: Int) {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.activity_pickup_dialog, null)
        val picker = dialogView.findViewById(R.id.wp_picker) as WheelPicker

        var title = ""
        var selectedPos = 0

        if (pickerFlg == 1) {
            title = "偏差値下限選択"
            picker.data = deviationMinList
        } else if(pickerFlg == 2) {
            title = "偏差値上限選択"
            picker.data = deviationMaxList
        } else if(pickerFlg == 3) {
            title = "GTZ下限選択"
            picker.data = gtzMinList
        } else if(pickerFlg == 4) {
            title = "GTZ上限選択"
            picker.data = gtzMaxList
        }

        builder.setTitle(title)

        // Each wheel movement writes straight into the selection field, so the field already holds
        // the new index when OK is pressed.
        picker.setOnItemSelectedListener { picker, data, position ->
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

        picker.setOnWheelChangeListener(object: WheelPicker.OnWheelChangeListener {
            override fun onWheelScrolled(offset: Int) {}
            override fun onWheelSelected(position: Int) {}
            override fun onWheelScrollStateChanged(state: Int) {}
        })

        // Remembers the index from before the dialog so cancelling can restore it.
        when (pickerFlg) {
            1 -> {
                selectedPos = selectedDeviationMin
            }
            2 -> {
                selectedPos = selectedDeviationMax
            }
            3 -> {
                selectedPos = selectedGtzMin
            }
            4 -> {
                selectedPos = selectedGtzMax
            }
        }

        builder.setView(dialogView)
        picker.selectedItemPosition = 1 // 表示前に仮の位置をセット
        // Showing the chosen label, then clearing the other range's indices when a real value
        // (index > 0) is picked; resetPullDownList then orders both pairs and refreshes progress
        // and the Next button.
        builder.setPositiveButton("OK") { dialog, which ->
            when (pickerFlg) {
                1 -> {
                    tv_deviation_min.text = deviationMinList[selectedDeviationMin]
                    if (selectedDeviationMin > 0) {
                        selectedGtzMin = 0
                        selectedGtzMax = 0
                    }
                }
                2 -> {
                    tv_deviation_max.text = deviationMaxList[selectedDeviationMax]
                    if (selectedDeviationMax > 0) {
                        selectedGtzMin = 0
                        selectedGtzMax = 0
                    }
                }
                3 -> {
                    tv_gtz_min.text = gtzMinList[selectedGtzMin]
                    if (selectedGtzMin > 0) {
                        selectedDeviationMin = 0
                        selectedDeviationMax = 0
                    }
                }
                4 -> {
                    tv_gtz_max.text = gtzMaxList[selectedGtzMax]
                    if (selectedGtzMax > 0) {
                        selectedDeviationMin = 0
                        selectedDeviationMax = 0
                    }
                }
            }
            resetPullDownList()
            dialog.dismiss()
        }
        // Reverts the live-updated index and its label to the value from before the dialog opened.
        builder.setNegativeButton("キャンセル") { dialog, which ->
            when (pickerFlg) {
                1 -> {
                    selectedDeviationMin = selectedPos
                    tv_deviation_min.text = deviationMinList[selectedDeviationMin]
                }
                2 -> {
                    selectedDeviationMax = selectedPos
                    tv_deviation_max.text = deviationMaxList[selectedDeviationMax]
                }
                3 -> {
                    selectedGtzMin = selectedPos
                    tv_gtz_min.text = gtzMinList[selectedGtzMin]
                }
                4 -> {
                    selectedGtzMax = selectedPos
                    tv_gtz_max.text = gtzMaxList[selectedGtzMax]
                }
            }
            dialog.dismiss()

        }
        // Back or outside taps revert only the index; the label was left unchanged because only OK
        // updates it.
        builder.setOnCancelListener {
            when (pickerFlg) {
                1 -> selectedDeviationMin = selectedPos
                2 -> selectedDeviationMax = selectedPos
                3 -> selectedGtzMin = selectedPos
                4 -> selectedGtzMax = selectedPos
            }
        }
        val dialog = builder.create()
        dialog.show()
        // Sets the real position after show(), overriding the temporary position set earlier.
        when (pickerFlg) {
            1 -> {
                picker.selectedItemPosition = selectedDeviationMin
            }
            2 -> {
                picker.selectedItemPosition = selectedDeviationMax
            }
            3 -> {
                picker.selectedItemPosition = selectedGtzMin
            }
            4 -> {
                picker.selectedItemPosition = selectedGtzMax
            }
        }
    }

    // null unlocks both groups and clears both; true keeps deviation active and dims and clears
    // GTZ; false does the reverse. Dimmed groups use alpha 0.6 and are made non-clickable.
    private fun updatePickerView(flg: Boolean?) {
        if(flg == null) {
            fl_deviation_min_group.isClickable = true
            fl_deviation_max_group.isClickable = true
            fl_deviation_min_group.alpha = 1.0f
            fl_deviation_max_group.alpha = 1.0f
            selectedDeviationMin = 0
            selectedDeviationMax = 0
            tv_deviation_min.text = listLabel[0]
            tv_deviation_max.text = listLabel[1]

            fl_gtz_min_group.isClickable = true
            fl_gtz_max_group.isClickable = true
            fl_gtz_min_group.alpha = 1.0f
            fl_gtz_max_group.alpha = 1.0f
            selectedGtzMin = 0
            selectedGtzMax = 0
            tv_gtz_min.text = listLabel[0]
            tv_gtz_max.text = listLabel[1]
        } else if(flg) {
            fl_deviation_min_group.isClickable = flg
            fl_deviation_max_group.isClickable = flg
            fl_gtz_min_group.isClickable = !flg
            fl_gtz_max_group.isClickable = !flg
            fl_gtz_min_group.alpha = 0.6f
            fl_gtz_max_group.alpha = 0.6f
            selectedGtzMin = 0
            selectedGtzMax = 0
            tv_gtz_min.text = listLabel[0]
            tv_gtz_max.text = listLabel[1]
        } else {
            fl_deviation_min_group.isClickable = flg
            fl_deviation_max_group.isClickable = flg
            fl_gtz_min_group.isClickable = !flg
            fl_gtz_max_group.isClickable = !flg
            fl_deviation_min_group.alpha = 0.6f
            fl_deviation_max_group.alpha = 0.6f
            selectedDeviationMin = 0
            selectedDeviationMax = 0
            tv_deviation_min.text = listLabel[0]
            tv_deviation_max.text = listLabel[1]
        }
    }

    // selectedStr is placed raw inside the JSON array, so it must already be valid JSON array
    // content. The context block always sends a non-final re-registration from the app.
    private fun interviewSave() {
        val json = """
        {
            "context": {"deviceType": "app", "registrationType": "re-registration", "finalize": false},
            "data": {"category": "ability", "answer": [${this.monshinSelected.monshinStepFour.selectedStr}]}
        }
        """
        // The response arrives in interviewSaveInfo, which decides between the next step and the
        // error screen.
        var req = InterviewSave(interviewSaveInfo, this, json)
        req.execute()
    }

    // Opens the error screen with the task cleared above it, so this screen is not left on the
    // back stack under it.
    private fun netError() {
        val intent = Intent(this, ErrorActivity::class.java)
            .apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        startActivity(intent)
    }
}
