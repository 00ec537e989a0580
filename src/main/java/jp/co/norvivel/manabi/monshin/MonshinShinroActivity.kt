/*
 * First step of a multi-step questionnaire screen, where the user toggles three choices (univ,
 * senmon, job) by tapping group frames. Each toggle writes "1" or "" into the step-one model,
 * updates the shared selection model, redraws the progress bar, and enables Next only when the
 * step reports isFinished. onCreate loads the shared models from appContext before initView
 * restores the checkboxes and initListener wires the clicks. Next posts a JSON answer through
 * InterviewSave. Its callback stores a selection model back in appContext and opens a screen
 * chosen by the first non-blank choice, in the order univ, senmon, job.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.monshin.model.MonshinStepEight
import jp.co.norvivel.manabi.monshin.model.MonshinStepFive
import jp.co.norvivel.manabi.monshin.model.MonshinStepFour
import jp.co.norvivel.manabi.monshin.model.MonshinStepOne
import jp.co.norvivel.manabi.monshin.model.MonshinStepSeven
import jp.co.norvivel.manabi.monshin.model.MonshinStepSix
import jp.co.norvivel.manabi.monshin.model.MonshinStepThree
import jp.co.norvivel.manabi.monshin.model.MonshinStepTwo

class MonshinShinroActivity : ManabiBaseActivity() {
    var searchMstResult: DaigakuMstResult = DaigakuMstResult()
    /**
     * Working selection taken from appContext in onCreate; setStepOneProgress changes its step
     * models in place.
     */
    var monshinSelected: MonshinSelectModel = MonshinSelectModel()
    /**
     * Taken from appContext in onCreate and written back there after a successful save when
     * isMonshinInterviewed is true.
     */
    var monshinSelectedBk: MonshinSelectModel = MonshinSelectModel()
    /**
     * Replaced in initView by monshinSelected.monshinStepOne; the click handlers write univ,
     * senmon and job on it.
     */
    var monshinStepOne: MonshinStepOne = MonshinStepOne()


    /**
     * The models must be loaded before initView, which reads monshinSelected, and the listeners
     * are attached only after the restored state is on screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_shinro)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        searchMstResult = appContext().daigakuMstData
        monshinSelected = appContext().monshinSelectedData
        monshinSelectedBk = appContext().monshinSelectedDataBk
        initView()
        initListener()
    }


    /**
     * super is not called, so back never just closes this screen; it reopens
     * HomeBottomBaseActivity with CLEAR_TOP and NEW_TASK. The job-only save path also ends here.
     */
    override fun onBackPressed() {
        val intent = Intent(this , HomeBottomBaseActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(intent)
    }

    /**
     * Up behaves like back and returns true to mark the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {

        val intent = Intent(this , HomeBottomBaseActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(intent)
        return true
    }

    /**
     * All three boxes are cleared first, then a box is checked for each non-blank field; for
     * example univ "1", senmon "", job "" leaves only check_univ checked.
     */
    fun initView(){
        val monshinProgressbar = findViewById<ProgressBar>(R.id.monshin_progressbar)
        monshinProgressbar.setProgress(0)
        findViewById<CheckBox>(R.id.check_univ).isChecked = false
        findViewById<CheckBox>(R.id.check_senmon).isChecked = false
        findViewById<CheckBox>(R.id.check_job).isChecked = false

        findViewById<TextView>(R.id.tv_back).visibility = View.GONE
        findViewById<TextView>(R.id.tv_next).isEnabled = false

        monshinStepOne = monshinSelected.monshinStepOne
        // setUp runs before the fields are read, as in every other method here that reads step
        // one.
        monshinStepOne.setUp()
        val univ = monshinStepOne.univ
        if (!univ.isNullOrBlank()){
            findViewById<CheckBox>(R.id.check_univ).isChecked = true
        }
        val senmon = monshinStepOne.senmon
        if (!senmon.isNullOrBlank()){
            findViewById<CheckBox>(R.id.check_senmon).isChecked = true
        }
        val job = monshinStepOne.job
        if (!job.isNullOrBlank()){
            findViewById<CheckBox>(R.id.check_job).isChecked = true
        }
        setStepOneProgress()
        setNextBtn()
    }

    fun initListener(){
        // Each frame flips its checkbox and mirrors the new state as "1" or "", because the rest
        // of the code tests these fields with isNullOrBlank.
        findViewById<FrameLayout>(R.id.fl_group_one).setOnClickListener {
            findViewById<CheckBox>(R.id.check_univ).isChecked = !findViewById<CheckBox>(R.id.check_univ).isChecked
            if (findViewById<CheckBox>(R.id.check_univ).isChecked){
                monshinStepOne.univ = "1"
            }else{
                monshinStepOne.univ = ""
            }
            setStepOneProgress()
            setNextBtn()
        }
        findViewById<FrameLayout>(R.id.fl_group_two).setOnClickListener {
            findViewById<CheckBox>(R.id.check_senmon).isChecked = !findViewById<CheckBox>(R.id.check_senmon).isChecked
            if (findViewById<CheckBox>(R.id.check_senmon).isChecked){
                monshinStepOne.senmon = "1"
            }else{
                monshinStepOne.senmon = ""
            }
            setStepOneProgress()
            setNextBtn()
        }
        findViewById<FrameLayout>(R.id.fl_group_three).setOnClickListener {
            findViewById<CheckBox>(R.id.check_job).isChecked = !findViewById<CheckBox>(R.id.check_job).isChecked
            if (findViewById<CheckBox>(R.id.check_job).isChecked){
                monshinStepOne.job = "1"
            }else{
                monshinStepOne.job = ""
            }
            setStepOneProgress()
            setNextBtn()
        }
        // The save starts only when isFastClick returns true. The button is disabled first so a
        // second tap cannot send another request while this one is pending.
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            if (isFastClick()){
                findViewById<TextView>(R.id.tv_next).isEnabled = false
                findViewById<TextView>(R.id.tv_next).setBackgroundResource(R .drawable.monshin_button_disable_corner)
                interviewSave()
            }
        }
    }

    /**
     * Failure is checked at two levels, first the request's own success and then the parsed
     * result's success; either failure opens ErrorActivity and stops.
     */
    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {

            if (!base.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            val resut = (base as InterviewSave).result

            if (!resut!!.success){
                Logger.e("save interview data failed")
                netError()
                return
            }
            // On re-registration the backup model goes back into appContext. Routing then favours
            // univ over senmon over job, so univ "", senmon "1", job "1" opens
            // MonshinAreaActivity.
            if (appContext().isMonshinInterviewed){

                appContext().monshinSelectedData = monshinSelectedBk

                val univ = monshinStepOne.univ
                if (!univ.isNullOrBlank()){
                    val intent = Intent(this@MonshinShinroActivity, MonshinKubunActivity::class.java);
                    startActivity(intent)
                }else {
                    val senmon = monshinStepOne.senmon
                    if (!senmon.isNullOrBlank()){
                        val intent = Intent(this@MonshinShinroActivity, MonshinAreaActivity::class.java);
                        startActivity(intent)
                    }else{
                        val job = monshinStepOne.job
                        if (!job.isNullOrBlank()){
                            val intent = Intent(this@MonshinShinroActivity, MonshinResultActivity::class.java);
                            startActivity(intent)
                        }
                    }
                }

            }else{

                // On first registration the edited step one is stored in the model before it is
                // saved to appContext. A job-only answer goes home through onBackPressed, which
                // matches finalize being true in the request.
                monshinSelected.monshinStepOne = monshinStepOne
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected


                val univ = monshinStepOne.univ
                if (!univ.isNullOrBlank()){
                    val intent = Intent(this@MonshinShinroActivity, MonshinKubunActivity::class.java);
                    startActivity(intent)
                }else {
                    val senmon = monshinStepOne.senmon
                    if (!senmon.isNullOrBlank()){
                        val intent = Intent(this@MonshinShinroActivity, MonshinAreaActivity::class.java);
                        startActivity(intent)
                    }else{
                        val job = monshinStepOne.job
                        if (!job.isNullOrBlank()){
                            onBackPressed()
                        }
                    }
                }

            }
        }
    }

    /**
     * selectedStr is placed verbatim inside the JSON answer brackets, so it must already be valid
     * array elements.
     */
    private fun interviewSave() {
        val selectedStr = monshinSelected.monshinStepOne.selectedStr

        val regType:String
        if (appContext().isMonshinInterviewed){
            regType = "re-registration"
        }else{
            regType = "first-registration"
        }

        val univ = monshinStepOne.univ
        val senmon = monshinStepOne.senmon
        val job = monshinStepOne.job
        // The interview is finalized here only when job alone is selected
        val finished:Boolean
        if (univ.isNullOrBlank()
                && senmon.isNullOrBlank()
                && !job.isNullOrBlank()){
            finished = true
        }else{
            finished = false
        }

        // The body is built by string concatenation; the Boolean finished is written as a bare
        // true or false.
        val jsonData = "\n" +
                "        {\n" +
                "            \"context\": {\"deviceType\": \"app\", \"registrationType\": \""+regType+"\", \"finalize\": "+finished+"},\n" +
                "            \"data\": {\"category\": \"course\", \"answer\": ["+selectedStr+"]}\n" +
                "        }\n" +
                "        "
        // The request is fired asynchronously, and its outcome arrives in interviewSaveInfo.
        InterviewSave(interviewSaveInfo, this, jsonData).execute()
    }

    /**
     * When univ is blank, later step models are reset to fresh instances. Step two is reset if
     * senmon is set; steps two to eight are reset if only job is set. The model is then set up
     * again, and its progress, converted with toInt, drives the bar.
     */
    private fun setStepOneProgress(){
        monshinStepOne.setUp()
        // This local refers to the same object as the field, so the resets change the field's
        // model.
        var monshinSelected = this.monshinSelected
        val univ = monshinStepOne.univ
        if (univ.isNullOrBlank()){
            val senmon = monshinStepOne.senmon
            if (!senmon.isNullOrBlank()){
                monshinSelected.monshinStepTwo = MonshinStepTwo()
            }else{
                val job = monshinStepOne.job
                if (!job.isNullOrBlank()){
                    monshinSelected.monshinStepTwo = MonshinStepTwo()
                    monshinSelected.monshinStepThree = MonshinStepThree()
                    monshinSelected.monshinStepFour = MonshinStepFour()
                    monshinSelected.monshinStepFive = MonshinStepFive()
                    monshinSelected.monshinStepSix = MonshinStepSix()
                    monshinSelected.monshinStepSeven = MonshinStepSeven()
                    monshinSelected.monshinStepEight = MonshinStepEight()
                }
            }
        }
        monshinSelected.monshinStepOne = monshinStepOne
        monshinSelected.setUp()
        val monshinProgressbar = findViewById<ProgressBar>(R.id.monshin_progressbar)
        monshinProgressbar.setProgress(monshinSelected.progress.toInt())

    }

    /**
     * Both the enabled state and the background follow isFinished, so the button's look always
     * matches whether it can be tapped.
     */
    private fun setNextBtn(){
        monshinStepOne.setUp()
        if (monshinStepOne.isFinished){
            findViewById<TextView>(R.id.tv_next).isEnabled = true
            findViewById<TextView>(R.id.tv_next).setBackgroundResource(R .drawable.monshin_button_normal_corner)
        }else{
            findViewById<TextView>(R.id.tv_next).isEnabled = false
            findViewById<TextView>(R.id.tv_next).setBackgroundResource(R .drawable.monshin_button_disable_corner)
        }
    }



    /**
     * Uses the same flags as the home navigation, so the error screen replaces the current task's
     * stack above it.
     */
    private fun netError(){
        val intent = Intent(this , ErrorActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(intent)
    }
}
