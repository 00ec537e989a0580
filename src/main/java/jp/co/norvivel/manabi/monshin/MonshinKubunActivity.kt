/*
 * Runs the second step of a questionnaire, where the user picks school kinds: three checkboxes, or
 * an "undecided" radio that excludes them. Each time the screen resumes, initView reloads the
 * shared answers from appContext(). It also snapshots them so Back can restore them. Every tap
 * updates monshinStepTwo, the progress bar and the Next button together. Next stores the answers,
 * posts them through InterviewSave and moves on only when both the request and its result report
 * success.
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
import jp.co.norvivel.manabi.monshin.model.MonshinStepTwo

class MonshinKubunActivity : ManabiBaseActivity() {

    /**
     * Shared questionnaire model taken from appContext() in initView; progress and the save
     * request both read it.
     */
    var monshinSelected = MonshinSelectModel()

    /**
     * Copy of the step-two answers as they were when the screen was shown; Back writes it back so
     * taps made here are dropped.
     */
    var monshinStepTwoBk = MonshinStepTwo()
    var monshinStepTwo  = MonshinStepTwo()

    /**
     * Failure either at request level or in result.success sends the user to ErrorActivity. A null
     * result throws at the !! instead.
     */
    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                val row: InterviewSave = base as InterviewSave
                if (row.result!!.success){
                    val it = Intent(this@MonshinKubunActivity, MonshinAreaActivity::class.java)
                    startActivity(it)
                }
                else{
                    Logger.e("save interview data failed")
                    netError()
                }
            } else {
                Logger.e("save interview data failed")
                netError()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_kubun)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initListener()
    }

    /**
     * The state is rebuilt in onResume rather than onCreate, so returning to this screen always
     * redisplays what appContext() holds.
     */
    override fun onResume() {
        super.onResume()
        loadMonshinSelected()
    }

    /**
     * The Up arrow leaves the questionnaire entirely, clearing back to the home screen instead of
     * returning to the previous step.
     */
    override fun onSupportNavigateUp(): Boolean {
        val it = Intent(this, HomeBottomBaseActivity::class.java)
        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(it)
        return true
    }

    /**
     * 初始化画面
     */
    fun initView(){
        // All widgets are cleared first so that only fields holding a non-blank value get
        // re-checked below.
        findViewById<ProgressBar>(R.id.monshin_progressbar).progress = 0//初期化進捗バー値
        findViewById<CheckBox>(R.id.check_kouritsu).isChecked = false
        findViewById<CheckBox>(R.id.check_siritsu).isChecked = false
        findViewById<CheckBox>(R.id.check_tandai).isChecked = false
        findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
        findViewById<TextView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_next).isEnabled = false

        monshinSelected = appContext().monshinSelectedData
        // The snapshot must be taken before any tap can change the step-two fields.
        monshinStepTwoBk()

        monshinStepTwo = monshinSelected.monshinStepTwo
        // setUp is called before the fields are read; any field that is null or blank leaves its
        // box unchecked.
        monshinStepTwo.setUp()
        monshinStepTwo.kouristsu?.let{
            if(it.isNotBlank()){
                findViewById<CheckBox>(R.id.check_kouritsu).isChecked = true
            }

        }
        monshinStepTwo.siritsu?.let{
            if(it.isNotBlank()){
                findViewById<CheckBox>(R.id.check_siritsu).isChecked = true
            }

        }
        monshinStepTwo.tandai?.let{
            if(it.isNotBlank()){
                findViewById<CheckBox>(R.id.check_tandai).isChecked = true
            }

        }
        monshinStepTwo.undecided?.let{
            if(it.isNotBlank()){
                findViewById<RadioButton>(R.id.radio_undecided).isChecked = true
            }

        }

        // Progress and Next depend on the restored fields, so they run last.
        setStepTwoProgress()//設定進捗
        setNextBtn()//設定Next
    }

    /**
     * 設定リスナー
     */
    fun initListener(){
        // Each row toggles its own box and stores "1" or "". Checking one of the three boxes also
        // clears "undecided", so the two kinds of answer never stay selected together.
        findViewById<FrameLayout>(R.id.fl_group_one).setOnClickListener{
            findViewById<CheckBox>(R.id.check_kouritsu).isChecked = !findViewById<CheckBox>(R.id.check_kouritsu).isChecked
            if(findViewById<CheckBox>(R.id.check_kouritsu).isChecked) {
                monshinStepTwo.kouristsu = "1"//公立
                initRadioBox()
            }
            else
                monshinStepTwo.kouristsu = ""

            setStepTwoProgress()
            setNextBtn()
        }

        findViewById<FrameLayout>(R.id.fl_group_two).setOnClickListener{
            findViewById<CheckBox>(R.id.check_siritsu).isChecked = !findViewById<CheckBox>(R.id.check_siritsu).isChecked
            if(findViewById<CheckBox>(R.id.check_siritsu).isChecked) {
                monshinStepTwo.siritsu = "1"//私立
                initRadioBox()
            }
            else
                monshinStepTwo.siritsu = ""

            setStepTwoProgress()
            setNextBtn()
        }

        findViewById<FrameLayout>(R.id.fl_group_three).setOnClickListener{
            findViewById<CheckBox>(R.id.check_tandai).isChecked = !findViewById<CheckBox>(R.id.check_tandai).isChecked
            if(findViewById<CheckBox>(R.id.check_tandai).isChecked) {
                monshinStepTwo.tandai = "1"//短大
                initRadioBox()
            }
            else
                monshinStepTwo.tandai = ""

            setStepTwoProgress()
            setNextBtn()
        }

        // Checking "undecided" clears all three boxes through initCheckBox, which refreshes
        // progress and Next itself. So only the unchecking branch refreshes them here.
        findViewById<FrameLayout>(R.id.fl_group_four).setOnClickListener{
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = !findViewById<RadioButton>(R.id.radio_undecided).isChecked
            if(findViewById<RadioButton>(R.id.radio_undecided).isChecked){
                monshinStepTwo.undecided = "1"//未定
                initCheckBox()
            }
            else{
                monshinStepTwo.undecided = ""
                setStepTwoProgress()
                setNextBtn()
            }
        }

        findViewById<TextView>(R.id.tv_back).setOnClickListener{
            // Restores the snapshot into the shared model before returning to
            // MonshinShinroActivity.
            appContext().monshinSelectedData.monshinStepTwo = monshinStepTwoBk
            startActivity(Intent(this, MonshinShinroActivity::class.java))
        }

        findViewById<TextView>(R.id.tv_next).setOnClickListener{
            // Guarded by isFastClick, and the button is disabled at once, so a double tap cannot
            // send two save requests.
            if (isFastClick()) {
                findViewById<TextView>(R.id.tv_next).isEnabled = false
                findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.monshin_button_disable_corner)
                monshinSelected.monshinStepTwo = monshinStepTwo
                monshinSelected.setUp()
                // The updated model is stored back into appContext() before the request, so later
                // screens read these answers.
                appContext().monshinSelectedData = monshinSelected

                interviewSave()
            }
        }
    }

    /**
     * 取得データ
     */
    private fun loadMonshinSelected() {
        initView()//初始化画面
    }
    /**
     * 設定進捗
     */
    private fun setStepTwoProgress(){
        // Writes the current step into the whole model and recomputes it, because the bar shows
        // overall progress, not just this step. The progress value is truncated with toInt.
        monshinStepTwo.setUp()
        val data : MonshinSelectModel = monshinSelected
        data.monshinStepTwo = monshinStepTwo
        data.setUp()
        val progress = data.progress
        findViewById<ProgressBar>(R.id.monshin_progressbar).progress = progress.toInt()
    }

    /**
     * 設定Next
     */
    private fun setNextBtn(){
        // Next is enabled only while the step reports isFinished after setUp; the background
        // drawable is switched to match.
        monshinStepTwo.setUp()
        val isFinished = monshinStepTwo.isFinished
        if (isFinished){
            findViewById<TextView>(R.id.tv_next).isEnabled = true
            findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.monshin_button_normal_corner)
        }
        else{
            findViewById<TextView>(R.id.tv_next).isEnabled = false
            findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.monshin_button_disable_corner)
        }
    }

    /**
     * 初始化checkbox
     */
    private fun initCheckBox(){
        // Both the boxes and their model fields are emptied, so the display and the data stay in
        // agreement.
        findViewById<CheckBox>(R.id.check_kouritsu).isChecked = false
        findViewById<CheckBox>(R.id.check_siritsu).isChecked = false
        findViewById<CheckBox>(R.id.check_tandai).isChecked = false
        monshinStepTwo.kouristsu = ""
        monshinStepTwo.siritsu = ""
        monshinStepTwo.tandai = ""
        setStepTwoProgress()
        setNextBtn()
    }

    /**
     * 初始化radiobox
     */
    private fun initRadioBox(){
        // Only acts when "undecided" is on; otherwise the model's undecided field is left alone.
        if(findViewById<RadioButton>(R.id.radio_undecided).isChecked) {
            findViewById<RadioButton>(R.id.radio_undecided).isChecked = false
            monshinStepTwo.undecided = ""
        }
    }

    private fun monshinStepTwoBk(){
        // A new object is built and each field copied one by one, so later edits to the shared
        // step cannot change the backup.
        monshinStepTwoBk = MonshinStepTwo()
        monshinStepTwoBk.kouristsu = appContext().monshinSelectedData.monshinStepTwo.kouristsu
        monshinStepTwoBk.siritsu = appContext().monshinSelectedData.monshinStepTwo.siritsu
        monshinStepTwoBk.tandai = appContext().monshinSelectedData.monshinStepTwo.tandai
        monshinStepTwoBk.undecided = appContext().monshinSelectedData.monshinStepTwo.undecided
        monshinStepTwoBk.isFinished = appContext().monshinSelectedData.monshinStepTwo.isFinished
    }

    private fun interviewSave(){
        // selectedStr is inserted unquoted inside the JSON array, so it must already be JSON
        // values joined by commas. For example, "1","2" gives answer: ["1","2"].
        val selectedStr = monshinSelected.monshinStepTwo.selectedStr
        var json = """
        {
            "context": {"deviceType": "app", "registrationType": "${if(appContext().isMonshinInterviewed) "re-registration" else "first-registration"}", "finalize": false},
            "data": {"category": ".secchiKind", "answer": [${selectedStr}]}
        }
        """
        val req = InterviewSave(interviewSaveInfo, this, json)
        req.execute()
    }

    /**
     * 网络错误
     */
    private fun netError() {
        // NEW_TASK with CLEAR_TOP removes the questionnaire screens above the error screen.
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

}
