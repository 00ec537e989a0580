/*
 * Lets the user pick examination methods for the interview: two independent checkboxes (ittpan,
 * sougou) and an undecided radio that excludes both. initView copies the stored choices from
 * appContext().monshinSelectedData into a separate MonshinStepSeven, so the click handlers edit
 * only that copy. The update button writes the copy back to the shared data and posts it through
 * InterviewSave. After every change, setUpdateBtn enables or disables that button from
 * MonshinStepSeven.isFinished. A successful save closes the screen, while a failed one
 * re-evaluates the button and opens ErrorActivity.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepSeven

// 考査方法選択画面
class MonshinNyushiEditActivity : ManabiBaseActivity() {

    /**
     * Selection state that initView replaces with the app-wide instance; it is written back only
     * when update is pressed.
     */
    var monshinSelected: MonshinSelectModel = MonshinSelectModel()
    /**
     * Working copy edited by the click handlers, where "1" marks a selected option and "" an
     * unselected one.
     */
    var monshinStepSeven : MonshinStepSeven = MonshinStepSeven()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_nyushi_edit)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        //ViewInit
        initView()
        //リスナー設定
        initListener()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // viewの初期化
    fun initView() {
        // Every control starts cleared and the button starts disabled; the stored values below
        // then re-check whatever was saved.
        val ittpan:CheckBox = findViewById(R.id.check_ittpan) as CheckBox
        ittpan.isChecked = false
        val sougou:CheckBox = findViewById(R.id.check_sougou) as CheckBox
        sougou.isChecked = false
        val undecided:RadioButton = findViewById(R.id.radio_undecided) as RadioButton
        undecided.isChecked = false
        //update_button
        val updateBtn: RelativeLayout = findViewById(R.id.rl_nyushi_update_button_group) as RelativeLayout
        updateBtn.isEnabled = false
        //data
        monshinSelected = appContext().monshinSelectedData
        // A fresh object rather than the shared one, so backing out or cancelling leaves
        // monshinSelected.monshinStepSeven as it was.
        monshinStepSeven = MonshinStepSeven()
        monshinStepSeven.ittpan = monshinSelected.monshinStepSeven.ittpan
        monshinStepSeven.sougou = monshinSelected.monshinStepSeven.sougou
        monshinStepSeven.undecided = monshinSelected.monshinStepSeven.undecided
        monshinStepSeven.setUp()
        //CheckBox
        if (monshinStepSeven.ittpan != null && !monshinStepSeven.ittpan.isNullOrBlank()) {
            val ittpan:CheckBox = findViewById(R.id.check_ittpan) as CheckBox
            ittpan.isChecked = true
        }
        if (monshinStepSeven.sougou != null && !monshinStepSeven.sougou.isNullOrBlank()) {
            val sougou:CheckBox = findViewById(R.id.check_sougou) as CheckBox
            sougou.isChecked = true
        }
        if (monshinStepSeven.undecided != null && !monshinStepSeven.undecided.isNullOrBlank()) {
            val undecided:RadioButton = findViewById(R.id.radio_undecided) as RadioButton
            undecided.isChecked = true
        }
        setUpdateBtn()
    }

    // listenerの設定
    fun initListener() {
        // checkBox
        val groupOne:FrameLayout = findViewById(R.id.fl_group_one) as FrameLayout
        // The listener sits on the surrounding FrameLayout, so tapping anywhere in the row toggles
        // the box; checking it also clears the undecided radio.
        groupOne.setOnClickListener {
            val ittpan:CheckBox = findViewById(R.id.check_ittpan) as CheckBox
            ittpan.isChecked = !ittpan.isChecked
            if (ittpan.isChecked) {
                monshinStepSeven.ittpan = "1"
                initRadioBox()
            } else {
                monshinStepSeven.ittpan = ""
            }
            setUpdateBtn()
        }
        val groupTwo:FrameLayout = findViewById(R.id.fl_group_two) as FrameLayout
        groupTwo.setOnClickListener {
            val sougou:CheckBox = findViewById(R.id.check_sougou) as CheckBox
            sougou.isChecked = !sougou.isChecked
            if (sougou.isChecked) {
                monshinStepSeven.sougou = "1"
                initRadioBox()
            } else {
                monshinStepSeven.sougou = ""
            }
            setUpdateBtn()
        }
        // radioButton
        val groupThree:FrameLayout = findViewById(R.id.fl_group_three) as FrameLayout
        // The radio is toggled by hand, so a second tap unchecks it; checking it clears both
        // checkboxes, and both branches end in setUpdateBtn, through initCheckBox when checked.
        groupThree.setOnClickListener {
            val undecided:RadioButton = findViewById(R.id.radio_undecided) as RadioButton
            undecided.isChecked = !undecided.isChecked
            if (undecided.isChecked) {
                monshinStepSeven.undecided = "1"
                initCheckBox()
            } else {
                monshinStepSeven.undecided = ""
                setUpdateBtn()
            }
        }
        //キャンセルボタン
        val cancelBtn: TextView = findViewById(R.id.tv_nyushi_cancel_button) as TextView
        cancelBtn.setOnClickListener {
            onBackPressed()
        }
        //更新ボタン
        val updateBtn: RelativeLayout = findViewById(R.id.rl_nyushi_update_button_group) as RelativeLayout
        updateBtn.setOnClickListener {
            // The save runs only when isFastClick() returns true; the button is disabled first so
            // it cannot resend while the request is in flight.
            if (isFastClick()) {
                updateBtn.isEnabled = false
                val updateBtn: TextView = findViewById(R.id.tv_nyushi_update_button) as TextView
                updateBtn.setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
                // Commits the working copy to the shared data before saving, so interviewSave
                // reads the new values from monshinSelected.
                monshinSelected.monshinStepSeven = monshinStepSeven
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected
                interviewSave()
            }
        }
    }

    //update_button
    private fun setUpdateBtn() {
        // setUp() runs before isFinished is read, so the flag reflects the latest field values.
        monshinStepSeven.setUp()
        if (monshinStepSeven.isFinished) {
            val updateBtnElement: RelativeLayout = findViewById(R.id.rl_nyushi_update_button_group) as RelativeLayout
            updateBtnElement.isEnabled = true
            val updateBtnShape: TextView = findViewById(R.id.tv_nyushi_update_button) as TextView
            updateBtnShape.setBackgroundResource(R.drawable.home_oneshot_button_corner_enabale_shape)
        } else {
            val updateBtnElement: RelativeLayout = findViewById(R.id.rl_nyushi_update_button_group) as RelativeLayout
            updateBtnElement.isEnabled = false
            val updateBtnShape: TextView = findViewById(R.id.tv_nyushi_update_button) as TextView
            updateBtnShape.setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
        }
    }

    //checkbox
    private fun initCheckBox() {
        // Clears both checkboxes and their stored values, then refreshes the button.
        val ittpan:CheckBox = findViewById(R.id.check_ittpan) as CheckBox
        ittpan.isChecked = false
        val sougou:CheckBox = findViewById(R.id.check_sougou) as CheckBox
        sougou.isChecked = false
        monshinStepSeven.ittpan = ""
        monshinStepSeven.sougou = ""
        setUpdateBtn()
    }

    //radiobox
    private fun initRadioBox() {
        // Changes the radio only when it is checked and leaves the button refresh to the caller.
        val undecided:RadioButton = findViewById(R.id.radio_undecided) as RadioButton
        if (undecided.isChecked) {
            undecided.isChecked = false
            monshinStepSeven.undecided = ""
        }
    }

    // 保存
    private fun interviewSave() {

        // 考査方法
        val examinationMethod = monshinSelected.monshinStepSeven.selectedStr
        // selectedStr is placed verbatim between the brackets without escaping, so it must already
        // be valid JSON array elements.
        val json = """
        {
            "context": {"deviceType": "app", "registrationType": "individual-update", "finalize": true},
            "data": {"category": "examinationMethod", "answer": [$examinationMethod]}
        }
        """
        InterviewSave(interviewSaveInfo,this,json).execute()
    }

    // 保存APIコールバック
    private val interviewSaveInfo: RequestCallback = object : RequestCallback{
        override fun response(result: BaseRequest) {
            if (result.success) {
                val interviewResult = result as InterviewSave
                // Both the request-level success and the parsed result's success must be true;
                // either failure logs and goes to netError.
                if (interviewResult.result!!.success) {
                    // On success the screen closes the same way as back or cancel.
                    onBackPressed()
                } else {
                    Logger.e("save interview data failed")
                    netError()
                }
            } else{
                Logger.e("save interview data failed")
                netError()
            }
        }
    }

    // エラー
    private fun netError() {
        // Re-enables the update button if the selection is still finished, undoing the disable
        // from the click handler, then shows ErrorActivity.
        setUpdateBtn()
        val intent = Intent(this, ErrorActivity::class.java)
        // CLEAR_TOP together with NEW_TASK brings ErrorActivity forward and finishes any
        // activities above an existing instance in its task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
