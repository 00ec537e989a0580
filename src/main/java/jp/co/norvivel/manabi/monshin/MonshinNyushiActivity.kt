/*
 * Handles one step of a multi-step interview: two checkboxes that can be combined, an "undecided"
 * radio button that excludes them, a progress bar for the whole interview, and back and next
 * buttons. Listeners are set once in onCreate. Each onResume reruns initView, which reloads the
 * shared selection from appContext, copies the stored step-seven answers into monshinStepSevenBk
 * and shows them on the views. Clicks write "1" or "" into monshinStepSeven, clear the controls of
 * the other kind, then recompute progress and the next button. Back puts the copy into appContext
 * and opens the previous screen. Next stores the edited step, posts it as a save that is not
 * final, and opens the status screen on success.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepSeven

class MonshinNyushiActivity : ManabiBaseActivity() {

    var monshinSelected : MonshinSelectModel = MonshinSelectModel()
    /**
     * A copy of the stored answers taken on each initView. The back button writes it into
     * appContext to drop the edits made on this screen.
     */
    var monshinStepSevenBk = MonshinStepSeven()

    /**
     * The step being edited. It is reassigned from monshinSelected on each initView.
     */
    var monshinStepSeven = MonshinStepSeven()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_nyushi)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The view state is loaded in onResume rather than here, so returning to this screen
        // reloads it from appContext; the listeners only need to be set once.
        initListener()
    }

    override fun onResume() {
        super.onResume()
        getMonshinSelected_2()
    }

    /**
     * The up arrow goes to the home screen with CLEAR_TOP. Unlike the back button, it does not put
     * the backup into appContext.
     */
    override fun onSupportNavigateUp(): Boolean {
        val intent = Intent( this@MonshinNyushiActivity, HomeBottomBaseActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        return true
    }

    /**
     * init view
     */
    fun initView(){
        // The bar is reset to 0 here, then setStepSevenProgress sets the real value once the
        // answers are loaded.
        findViewById<ProgressBar>(R.id.monshin_progressbar).progress=0
        // set checkboxes to false as default value
        findViewById<CheckBox>(R.id.check_ittpan).isChecked=false
        findViewById<CheckBox>(R.id.check_sougou).isChecked=false
        findViewById<RadioButton>(R.id.radio_undecided).isChecked=false
        //back btn display
        findViewById<TextView>(R.id.tv_back).visibility= View.VISIBLE
        //initial next btn disable
        findViewById<TextView>(R.id.tv_next).isEnabled=false
        // get monshin selected data from appContext
        monshinSelected = appContext().monshinSelectedData

        // The copy is taken before monshinStepSeven is assigned or edited, so it holds the answers
        // as stored when the screen appeared.
        monshinStepSevenBk()

        monshinStepSeven = monshinSelected.monshinStepSeven
        monshinStepSeven.setUp()
        // set the selected value
        if (!monshinStepSeven.ittpan.isNullOrBlank()){
            findViewById<CheckBox>(R.id.check_ittpan).isChecked=true
        }
        if (!monshinStepSeven.sougou.isNullOrBlank()){
            findViewById<CheckBox>(R.id.check_sougou).isChecked=true
        }
        if (!monshinStepSeven.undecided.isNullOrBlank()){
            findViewById<RadioButton>(R.id.radio_undecided).isChecked=true
        }

        setStepSevenProgress()
        setNextBtn()
    }

    /**
     * init listener
     */
    fun initListener(){
        //one group checked listener
        findViewById<FrameLayout>(R.id.fl_group_one).setOnClickListener {
            // Same toggle pattern as the other groups: a checked box writes "1" and clears
            // undecided through initRadioBox, an unchecked box writes "". Progress and the next
            // button are then recomputed.
            findViewById<CheckBox>(R.id.check_ittpan).isChecked =!findViewById<CheckBox>(R.id.check_ittpan).isChecked
            if (findViewById<CheckBox>(R.id.check_ittpan).isChecked){
                monshinStepSeven.ittpan = "1"
                initRadioBox()
            } else {
                monshinStepSeven.ittpan=""
            }
            setStepSevenProgress()
            setNextBtn()
        }
        findViewById<FrameLayout>(R.id.fl_group_two).setOnClickListener {
            findViewById<CheckBox>(R.id.check_sougou).isChecked =!findViewById<CheckBox>(R.id.check_sougou).isChecked
            if (findViewById<CheckBox>(R.id.check_sougou).isChecked){
                monshinStepSeven.sougou = "1"
                initRadioBox()
            } else {
                monshinStepSeven.sougou=""
            }
            setStepSevenProgress()
            setNextBtn()
        }
        findViewById<FrameLayout>(R.id.fl_group_three).setOnClickListener {
            findViewById<RadioButton>(R.id.radio_undecided).isChecked =!findViewById<RadioButton>(R.id.radio_undecided).isChecked
            // When checked, initCheckBox clears both checkboxes and recomputes progress and the
            // button itself, so only the else branch does that here.
            if (findViewById<RadioButton>(R.id.radio_undecided).isChecked){
                monshinStepSeven.undecided = "1"
                initCheckBox()
            } else {
                monshinStepSeven.undecided=""
                setStepSevenProgress()
                setNextBtn()
            }
        }

        // back action
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            // The backup replaces the step in appContext, so toggles made here are dropped before
            // MonshinShikakuActivity is started.
            appContext().monshinSelectedData.monshinStepSeven = monshinStepSevenBk
            val intent = Intent(this@MonshinNyushiActivity, MonshinShikakuActivity::class.java)
            startActivity(intent)
        }

        // next action
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // The button is disabled at once to block repeat requests. It is enabled again only by
            // setNextBtn, which runs when initView reruns in onResume.
            if (isFastClick()) {
                findViewById<TextView>(R.id.tv_next).isEnabled = false
                findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.monshin_button_disable_corner)
                // The step is stored in appContext before interviewSave, because the payload reads
                // monshinSelected.monshinStepSeven.selectedStr.
                monshinSelected.monshinStepSeven = monshinStepSeven
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected
                interviewSave()

            }
        }

    }

    private fun getMonshinSelected_2()
    {
        // The only work is to rerun initView, so each resume rebuilds the views and the backup.
        initView()
    }

    /**
     * fetch completed interview step, set the progress value to progress bar
     */
    private fun setStepSevenProgress(){
        // Progress is worked out from the whole selection, not from this step alone. The step is
        // recomputed and placed into the parent, the parent is recomputed, and its progress value
        // is converted with toInt for the bar.
        monshinStepSeven.setUp()
        val currentSelectedMonshin = monshinSelected
        currentSelectedMonshin.monshinStepSeven = monshinStepSeven
        currentSelectedMonshin.setUp()

        findViewById<ProgressBar>(R.id.monshin_progressbar).progress = currentSelectedMonshin.progress.toInt()
    }

    /**
     * next button is disenable if user don't finish the interview
     */
    private fun setNextBtn(){
        //next button is nessesary to set status
        monshinStepSeven.setUp()
        // set next btn status
        if (monshinStepSeven.isFinished) {
            // The next button is enabled only when setUp reports the step as finished; the
            // background drawable is switched with it.
            findViewById<TextView>(R.id.tv_next).isEnabled=true
            findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.monshin_button_normal_corner)
        }else{
            findViewById<TextView>(R.id.tv_next).isEnabled=false
            findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.monshin_button_disable_corner)
        }
    }

    /**
     * if select radio button, uncheck checkbox
     */
    private fun initCheckBox(){
        // Clears both checkboxes and their fields so they cannot stand beside undecided, then
        // refreshes progress and the button.
        findViewById<CheckBox>(R.id.check_ittpan).isChecked = false
        findViewById<CheckBox>(R.id.check_sougou).isChecked = false
        monshinStepSeven.ittpan = ""
        monshinStepSeven.sougou = ""

        setStepSevenProgress()
        setNextBtn()
    }

    /**
     * if select checkbox button, uncheck radio
     */
    private fun initRadioBox(){
        // Only changes anything when the radio is checked; otherwise undecided is left as it was.
        if (findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
            monshinStepSeven.undecided = ""
        }
    }

    /*
    back up the stored step seven answers
     */
    private fun monshinStepSevenBk(){
        // A new instance gets the four field values, so later edits to the stored step do not
        // reach the backup. setUp is not called, and isFinished is copied as stored.
        monshinStepSevenBk = MonshinStepSeven()
        monshinStepSevenBk.ittpan = appContext().monshinSelectedData.monshinStepSeven.ittpan
        monshinStepSevenBk.sougou = appContext().monshinSelectedData.monshinStepSeven.sougou
        monshinStepSevenBk.undecided = appContext().monshinSelectedData.monshinStepSeven.undecided
        monshinStepSevenBk.isFinished = appContext().monshinSelectedData.monshinStepSeven.isFinished
    }

    /*
    interview-save interview every step
     */
    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success){
                val interviewSave = base as InterviewSave
                // A successful save moves to MonshinStatusActivity. Request failures and server
                // failures both log and go to netError.
                if (interviewSave.result!!.success){
                    val intent = Intent(this@MonshinNyushiActivity, MonshinStatusActivity::class.java)
                    startActivity(intent)
                }else{
                    Logger.e("save interview data failed")
                    this@MonshinNyushiActivity.netError()
                }
            }else{
                Logger.e("save interview data failed")
                this@MonshinNyushiActivity.netError()
            }
        }
    }
    private fun interviewSave(){
        // This save is sent with finalize set to false and the "re-registration" type, unlike the
        // immediate save on the kubun edit screen. selectedStr goes into the brackets without
        // escaping.
        val payload  = """
        {
            "context": {"deviceType": "app", "registrationType": "re-registration", "finalize": false},
            "data": {"category": "examinationMethod", "answer": [${monshinSelected.monshinStepSeven.selectedStr}]}
        }
        """
        val saveRequest  = InterviewSave( callback=this.interviewSaveInfo, activity=this,  jsonStr=payload )
        saveRequest.execute()
    }

    /*
    network unavailable
    */
    private fun netError() {
        // Unlike the kubun edit screen, the button state is not refreshed here; it is refreshed
        // only by initView on the next onResume.
        val intent = Intent(this@MonshinNyushiActivity, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

}
