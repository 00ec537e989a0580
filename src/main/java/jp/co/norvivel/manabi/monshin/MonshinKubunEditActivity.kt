/*
 * Lets the user change one interview answer group and save it at once. The group has three
 * checkboxes that can be combined and an "undecided" radio button that excludes them. initView
 * reads the shared selection from appContext, keeps a snapshot of the four step-two fields in
 * restoreStepTwo and shows the stored answers on the views. Each group click flips its control,
 * writes "1" or "" into monshinStepTwo, clears the controls of the other kind and rechecks the
 * update button. The update button stores the model in appContext and posts it. Only a successful
 * save clears the snapshot, so leaving any other way goes through onBackPressed and puts the old
 * answers back on the step object.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepTwo

class MonshinKubunEditActivity : ManabiBaseActivity() {

    /**
     * Replaced in initView by the selection read from appContext; the default instance is used
     * only until onCreate runs.
     */
    var monshinSelected : MonshinSelectModel = MonshinSelectModel()
    /**
     * The step being edited. It is taken from monshinSelected in initView, and every click handler
     * writes into it.
     */
    var monshinStepTwo : MonshinStepTwo = MonshinStepTwo()
    // puts back the answers held when the screen opened; cleared once a save succeeds
    private var restoreStepTwo : (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_kubun_edit)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initView()
        initListener()
    }
    /**
     * Cancel, the action-bar up arrow and a successful save all end here. The snapshot is
     * reapplied only while restoreStepTwo is still set, so after a save the new answers are left
     * as they are.
     */
    override fun onBackPressed() {
        restoreStepTwo?.invoke()
        super.onBackPressed()
    }

    /**
     * Sends the up arrow through onBackPressed, so it restores the snapshot just like the cancel
     * button does.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * init view
     */
    fun initView(){
        // set checkboxes to false as default value
        findViewById<CheckBox>(R.id.check_kouritsu).isChecked=false
        findViewById<CheckBox>(R.id.check_siritsu).isChecked=false
        findViewById<CheckBox>(R.id.check_tandai).isChecked=false
        findViewById<RadioButton>(R.id.radio_undecided).isChecked=false
        //initial update btn disable
        findViewById<TextView>(R.id.tv_kubun_update_button).isEnabled=false
        // get monshin selected data from appContext
        monshinSelected = appContext().monshinSelectedData
        monshinStepTwo = monshinSelected.monshinStepTwo
        // The old values are copied into locals before setUp or any click can change them. The
        // lambda closes over these locals, not over the fields, so later edits do not alter what
        // gets restored.
        val step = monshinStepTwo
        val kouristsu = step.kouristsu
        val siritsu = step.siritsu
        val tandai = step.tandai
        val undecided = step.undecided
        // Calling setUp after the fields are reset recomputes derived state such as isFinished and
        // selectedStr, so it matches the restored answers.
        restoreStepTwo = {
            step.kouristsu = kouristsu
            step.siritsu = siritsu
            step.tandai = tandai
            step.undecided = undecided
            step.setUp()
        }
        // Recomputes derived state from the stored fields before they are read; isNullOrBlank
        // treats "" the same as null, so a cleared answer shows as unchecked.
        monshinStepTwo.setUp()
        // set the selected value
        if (!monshinStepTwo.kouristsu.isNullOrBlank()){
            findViewById<CheckBox>(R.id.check_kouritsu).isChecked=true
        }
        if (!monshinStepTwo.siritsu.isNullOrBlank()){
            findViewById<CheckBox>(R.id.check_siritsu).isChecked=true
        }
        if (!monshinStepTwo.tandai.isNullOrBlank()){
            findViewById<CheckBox>(R.id.check_tandai).isChecked=true
        }
        if (!monshinStepTwo.undecided.isNullOrBlank()){
            findViewById<RadioButton>(R.id.radio_undecided).isChecked=true
        }

        // A stored answer that already counts as finished enables update straight away, so it can
        // be saved again without any change.
        setUpdateBtn()
    }
    fun initListener(){
        //one group checked listener
        findViewById<FrameLayout>(R.id.fl_group_one).setOnClickListener {
            // The FrameLayout handles the tap and flips the checkbox itself. Checking kouritsu
            // while undecided is on calls initRadioBox, which clears both the radio and undecided;
            // setUpdateBtn then rechecks the state.
            findViewById<CheckBox>(R.id.check_kouritsu).isChecked =!findViewById<CheckBox>(R.id.check_kouritsu).isChecked
            if (findViewById<CheckBox>(R.id.check_kouritsu).isChecked){
                monshinStepTwo.kouristsu = "1"
                initRadioBox()
            } else {
                monshinStepTwo.kouristsu=""
            }
            setUpdateBtn()
        }

        findViewById<FrameLayout>(R.id.fl_group_two).setOnClickListener {
            findViewById<CheckBox>(R.id.check_siritsu).isChecked =!findViewById<CheckBox>(R.id.check_siritsu).isChecked
            if (findViewById<CheckBox>(R.id.check_siritsu).isChecked){
                monshinStepTwo.siritsu = "1"
                initRadioBox()
            } else {
                monshinStepTwo.siritsu=""
            }
            setUpdateBtn()
        }

        findViewById<FrameLayout>(R.id.fl_group_three).setOnClickListener {
            findViewById<CheckBox>(R.id.check_tandai).isChecked =!findViewById<CheckBox>(R.id.check_tandai).isChecked
            if (findViewById<CheckBox>(R.id.check_tandai).isChecked){
                monshinStepTwo.tandai = "1"
                initRadioBox()
            } else {
                monshinStepTwo.tandai=""
            }
            setUpdateBtn()
        }

        findViewById<FrameLayout>(R.id.fl_group_four).setOnClickListener {
            // A tap toggles this radio button, so unlike a plain RadioButton it can be unchecked
            // again. When it is checked, initCheckBox clears all three checkboxes and calls
            // setUpdateBtn itself, which is why only the else branch calls it here.
            findViewById<RadioButton>(R.id.radio_undecided).isChecked =!findViewById<RadioButton>(R.id.radio_undecided).isChecked
            if (findViewById<RadioButton>(R.id.radio_undecided).isChecked){
                monshinStepTwo.undecided = "1"
                initCheckBox()
            } else {
                monshinStepTwo.undecided=""
                setUpdateBtn()
            }
        }

        // cancel action
        findViewById<TextView>(R.id.tv_kubun_cancel_button).setOnClickListener {
            onBackPressed()
        }

        // update action
        findViewById<TextView>(R.id.tv_kubun_update_button).setOnClickListener {
            // Disabling the button before the request blocks repeat sends. netError re-enables it
            // through setUpdateBtn if the answers are still finished.
            if (isFastClick()){
                findViewById<TextView>(R.id.tv_kubun_update_button).isEnabled=false
                findViewById<TextView>(R.id.tv_kubun_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
                // The step is written back, the parent is recomputed and the result is stored in
                // appContext before interviewSave. The payload reads
                // monshinSelected.monshinStepTwo.selectedStr, so this order matters.
                monshinSelected.monshinStepTwo = monshinStepTwo
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected
                interviewSave()
            }
        }

    }

    /**
     * interview-save
     */
    private val interviewSaveInfo = object : RequestCallback {
        // Two failure levels are checked: the request itself (base.success) and the server result.
        // Both log and go to netError, and the snapshot stays set.
        override fun response(base: BaseRequest) {
            if (base.success){
                val interviewSave = base as InterviewSave
                if (interviewSave.result!!.success){
                    // The snapshot is cleared before onBackPressed so the saved answers are not
                    // reverted on the way out.
                    this@MonshinKubunEditActivity.restoreStepTwo = null
                    this@MonshinKubunEditActivity.onBackPressed()
                }else{
                    Logger.e("save interview data failed")
                    this@MonshinKubunEditActivity.netError()
                }
            }else{
                Logger.e("save interview data failed")
                this@MonshinKubunEditActivity.netError()
            }
        }
    }
    //interview-save api request
    private fun interviewSave(){
        // selectedStr is placed inside the square brackets without escaping, so it must already be
        // a list of JSON values separated by commas. This save is sent with finalize set to true.
        val payload  = """
        {
            "context": {"deviceType": "app", "registrationType": "individual-update", "finalize": true},
            "data": {"category": ".secchiKind", "answer": [${monshinSelected.monshinStepTwo.selectedStr}]}
        }
        """
        val saveRequest  = InterviewSave( callback=this.interviewSaveInfo, activity=this,  jsonStr=payload )
        saveRequest.execute()
    }

    /**
     * kubun btn status set
     */
    private fun setUpdateBtn(){
        // update button is nessesary to set status
        monshinStepTwo.setUp()
        // set update btn status
        if (monshinStepTwo.isFinished) {
            // The enabled state follows isFinished, which setUp has just recomputed; the
            // background drawable is switched together with it.
            findViewById<TextView>(R.id.tv_kubun_update_button).isEnabled=true
            findViewById<TextView>(R.id.tv_kubun_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_enabale_shape)
        }else{
            findViewById<TextView>(R.id.tv_kubun_update_button).isEnabled=false
            findViewById<TextView>(R.id.tv_kubun_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
        }
    }

    /**
     * if select radio button, uncheck checkbox
     */
    private fun initCheckBox(){
        // Clears the three checkboxes and their fields together, so the model never keeps a
        // checkbox answer beside undecided.
        findViewById<CheckBox>(R.id.check_kouritsu).isChecked = false
        findViewById<CheckBox>(R.id.check_siritsu).isChecked = false
        findViewById<CheckBox>(R.id.check_tandai).isChecked = false
        monshinStepTwo.kouristsu = ""
        monshinStepTwo.siritsu = ""
        monshinStepTwo.tandai = ""
        setUpdateBtn()
    }

    /**
     * if select checkbox button, uncheck radio
     */
    private fun initRadioBox(){
        // Only changes anything if the radio is checked; otherwise undecided keeps its value.
        if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
            monshinStepTwo.undecided = ""
        }
    }

    /**
     * network unavailable
     */
    private fun netError() {
        // Rechecks the update button so the button disabled on submit comes back if the answers
        // are still finished. ErrorActivity is then started with NEW_TASK and CLEAR_TOP.
        setUpdateBtn()
        val intent = Intent(this@MonshinKubunEditActivity, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
