/*
 * Asks for the step-eight status with five radio buttons and saves the chosen value before opening
 * the result screen. Listeners are attached once in onCreate, while every onResume reruns
 * initView. initView reloads monshinSelected from appContext(), backs up the stored answer, ticks
 * the stored status, and refreshes the progress bar and the next button. Radio clicks write "1" to
 * "5" into monshinStepEight. Next stores the whole selection in appContext() and sends it with
 * InterviewSave. Back restores the backup and returns to an earlier step chosen from the step-one
 * answers.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.view.View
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
import jp.co.norvivel.manabi.monshin.model.MonshinStepEight

class MonshinStatusActivity : ManabiBaseActivity() {
    var monshinSelected = MonshinSelectModel()
    /**
     * Snapshot of the stored status and isFinished, written back by the back button so unsaved
     * radio changes are dropped.
     */
    var monshinStepEightBk = MonshinStepEight()
    /**
     * initView points this at monshinSelected.monshinStepEight itself, so radio clicks change that
     * object directly.
     */
    var monshinStepEight = MonshinStepEight()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_status)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from later screens or ErrorActivity, so the view
        // matches the stored answers.
        getMonshinSelected_2()
    }

    public override fun onSupportNavigateUp(): Boolean {
        //戻るボタンを押したときの処理
        val intent = Intent(this, HomeBottomBaseActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        return true
    }

    fun initView() {
        // ProgressBar
        findViewById<ProgressBar>(R.id.monshin_progressbar).progress = 0
        findViewById<TextView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_next).isEnabled = false
        monshinSelected = appContext().monshinSelectedData
        monshinStepEightBk()
        monshinStepEight = monshinSelected.monshinStepEight
        monshinStepEight.setUp()
        // Null or blank status leaves every radio unchecked; a value outside "1" to "5" matches no
        // branch.
        if (monshinStepEight.status == null || monshinStepEight.status!!.isBlank()) {
        } else {
            when (monshinStepEight.status) {
                "1"  -> findViewById<RadioButton>(R.id.radio_status1).isChecked = true
                "2"  -> findViewById<RadioButton>(R.id.radio_status2).isChecked = true
                "3"  -> findViewById<RadioButton>(R.id.radio_status3).isChecked = true
                "4"  -> findViewById<RadioButton>(R.id.radio_status4).isChecked = true
                "5"  -> findViewById<RadioButton>(R.id.radio_status5).isChecked = true
            }
        }
        setStepEightProgress()
        setNextBtn()
    }

    fun initListener() {
        findViewById<TextView>(R.id.tv_back).setOnClickListener(View.OnClickListener {
            // After restoring the backup, the previous screen depends on step one. If univ or
            // senmon is non-blank, MonshinNyushiActivity opens; otherwise a non-blank job opens
            // MonshinShinroActivity, and with all three blank nothing starts. For example, univ
            // blank with senmon "1" opens MonshinNyushiActivity.
            appContext().monshinSelectedData.monshinStepEight = monshinStepEightBk
            if (appContext().monshinSelectedData.monshinStepOne.univ == null || appContext().monshinSelectedData.monshinStepOne.univ!!.isBlank()) {
                if (appContext().monshinSelectedData.monshinStepOne.senmon == null || appContext().monshinSelectedData.monshinStepOne.senmon!!.isBlank()) {
                    if (appContext().monshinSelectedData.monshinStepOne.job == null || appContext().monshinSelectedData.monshinStepOne.job!!.isBlank()) {
                    } else {
                        val intent = Intent(this, MonshinShinroActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(this, MonshinNyushiActivity::class.java)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(this, MonshinNyushiActivity::class.java)
                startActivity(intent)
            }
        })
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            if (isFastClick()) {
                findViewById<TextView>(R.id.tv_next).isEnabled = false
                findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.monshin_button_disable_corner)
                monshinSelected.monshinStepEight = monshinStepEight
                monshinSelected.setUp()
                // The selection is stored in appContext() before the request, so it is kept even
                // if saving fails.
                appContext().monshinSelectedData = monshinSelected
                interviewSave()
            }
        }
    }

    private fun getMonshinSelected_2() {
        initView()
    }

    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            val checked = view.isChecked
            when (view.getId()) {
                // Status is written only when the clicked button ends up checked; the refresh
                // below runs for any RadioButton click.
                R.id.radio_status1 -> {
                    if (checked) {
                        monshinStepEight.status = "1"
                    }
                }
                R.id.radio_status2 -> {
                    if (checked) {
                        monshinStepEight.status = "2"
                    }
                }
                R.id.radio_status3 -> {
                    if (checked) {
                        monshinStepEight.status = "3"
                    }
                }
                R.id.radio_status4 -> {
                    if (checked) {
                        monshinStepEight.status = "4"
                    }
                }
                R.id.radio_status5 -> {
                    if (checked) {
                        monshinStepEight.status = "5"
                    }
                }
            }
            setStepEightProgress()
            setNextBtn()
        }
    }

    private fun setStepEightProgress() {
        monshinStepEight.setUp()
        monshinSelected.monshinStepEight = monshinStepEight
        // Runs after the step is put back so progress reflects the current status; toInt() fits
        // ProgressBar.progress.
        monshinSelected.setUp()
        findViewById<ProgressBar>(R.id.monshin_progressbar).progress = monshinSelected.progress.toInt()
    }

    private fun setNextBtn() {
        monshinStepEight.setUp()
        if (monshinStepEight.isFinished) {
            findViewById<TextView>(R.id.tv_next).setEnabled(true)
            findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.monshin_button_normal_corner)
        } else {
            findViewById<TextView>(R.id.tv_next).setEnabled(false)
            findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.monshin_button_disable_corner)
        }
    }

    // Keeps a copy of the stored answer so it can be restored when going back
    private fun monshinStepEightBk() {
        // New instance with only status and isFinished copied, so later edits to the stored step
        // do not reach it.
        monshinStepEightBk = MonshinStepEight()
        monshinStepEightBk.status = appContext().monshinSelectedData.monshinStepEight.status
        monshinStepEightBk.isFinished = appContext().monshinSelectedData.monshinStepEight.isFinished
    }

    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!(base.success)) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            // The cast assumes the callback only receives the InterviewSave built in
            // interviewSave.
            if (!(base as InterviewSave).result!!.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            val intent = Intent(this@MonshinStatusActivity, MonshinResultActivity::class.java)
            startActivity(intent)
        }
    }
    private fun interviewSave() {
        val json = """
        {
            "context": {"deviceType": "app", "registrationType": "re-registration", "finalize": true},
            "data": {"category": "feeling", "answer": [""" + monshinSelected.monshinStepEight.selectedStr + """]}
        }
        """
        val interviewSave = InterviewSave(interviewSaveInfo, this, json)
        interviewSave.execute()
    }

    private fun netError() {
        // tv_next stays disabled after a failure; it is only refreshed when onResume reruns
        // initView.
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
