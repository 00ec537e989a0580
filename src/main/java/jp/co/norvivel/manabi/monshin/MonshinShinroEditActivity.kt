/*
 * Lets the user change the three course choices (univ, senmon, job) and save them to the server.
 * initView copies the stored answers from appContext().monshinSelectedData into a new
 * MonshinStepOne and ticks the matching boxes. Each row click flips its box, writes "1" or "" into
 * that copy and re-checks the update button. Pressing update attaches the copy to monshinSelected
 * and sends an InterviewSave request, whose callback closes the screen on success or opens
 * ErrorActivity on failure.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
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
import jp.co.norvivel.manabi.monshin.model.MonshinStepOne

class MonshinShinroEditActivity : ManabiBaseActivity() {
    /**
     * Object read from appContext() in initView; the working copy is attached to it only when
     * update is pressed.
     */
    var monshinSelected = MonshinSelectModel()
    /**
     * Working copy edited by the row listeners; initView replaces it with a new instance on each
     * call.
     */
    var monshinStepOne = MonshinStepOne()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_shinro_edit)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initView()
        initListener()
    }

    public override fun onBackPressed() {
        super.onBackPressed()
    }

    public override fun onSupportNavigateUp(): Boolean {
        //戻るボタンを押したときの処理
        onBackPressed()
        // Returning true reports the up navigation as handled.
        return true
    }

    fun initView() {
        monshinSelected = appContext().monshinSelectedData
        // Boxes are cleared first so only stored non-blank answers end up ticked.
        findViewById<CheckBox>(R.id.check_univ).isChecked = false
        findViewById<CheckBox>(R.id.check_senmon).isChecked = false
        findViewById<CheckBox>(R.id.check_job).isChecked = false
        // Fields are copied into a new instance, so toggling boxes leaves
        // monshinSelected.monshinStepOne unchanged until update is pressed.
        monshinStepOne = MonshinStepOne()
        monshinStepOne.univ = monshinSelected.monshinStepOne.univ
        monshinStepOne.senmon = monshinSelected.monshinStepOne.senmon
        monshinStepOne.job = monshinSelected.monshinStepOne.job
        monshinStepOne.setUp()
        // A null or blank value leaves the box unticked; any other value, such as "1", ticks it.
        if (monshinStepOne.univ == null || monshinStepOne.univ!!.isBlank()) {
        } else {
            findViewById<CheckBox>(R.id.check_univ).isChecked = true
        }
        if (monshinStepOne.senmon == null || monshinStepOne.senmon!!.isBlank()) {
        } else {
            findViewById<CheckBox>(R.id.check_senmon).isChecked = true
            // The update button group is made visible only here, when senmon is stored;
            // setUpdateBtn at the end of this method overrides the enabled state set here.
            findViewById<RelativeLayout>(R.id.rl_shinro_update_button_group).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_shinro_update_button_group).setEnabled(true)
        }
        if (monshinStepOne.job == null || monshinStepOne.job!!.isBlank()) {
        } else {
            findViewById<CheckBox>(R.id.check_job).isChecked = true
        }
        setUpdateBtn()
    }

    fun initListener() {
        findViewById<FrameLayout>(R.id.fl_group_one).setOnClickListener(View.OnClickListener {
            // The row click flips the box and the field follows it: "1" when ticked, "" when not,
            // which initView treats like null.
            findViewById<CheckBox>(R.id.check_univ).isChecked = !findViewById<CheckBox>(R.id.check_univ).isChecked
            if (findViewById<CheckBox>(R.id.check_univ).isChecked) {
                monshinStepOne.univ = "1"
            } else {
                monshinStepOne.univ = ""
            }
            setUpdateBtn()
        })
        findViewById<FrameLayout>(R.id.fl_group_two).setOnClickListener(View.OnClickListener {
            findViewById<CheckBox>(R.id.check_senmon).isChecked = !findViewById<CheckBox>(R.id.check_senmon).isChecked
            if (findViewById<CheckBox>(R.id.check_senmon).isChecked) {
                monshinStepOne.senmon = "1"
            } else {
                monshinStepOne.senmon = ""
            }
            setUpdateBtn()
        })
        findViewById<FrameLayout>(R.id.fl_group_three).setOnClickListener(View.OnClickListener {
            findViewById<CheckBox>(R.id.check_job).isChecked = !findViewById<CheckBox>(R.id.check_job).isChecked
            if (findViewById<CheckBox>(R.id.check_job).isChecked) {
                monshinStepOne.job = "1"
            } else {
                monshinStepOne.job = ""
            }
            setUpdateBtn()
        })
        findViewById<RelativeLayout>(R.id.rl_shinro_update_button_group).setOnClickListener {
            // isFastClick gates repeated taps; the button is then disabled and greyed so no second
            // save starts while the request runs.
            if (isFastClick()) {
                findViewById<RelativeLayout>(R.id.rl_shinro_update_button_group).setEnabled(false)
                findViewById<TextView>(R.id.tv_shinro_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
                // Must come before interviewSave, which reads selectedStr from
                // monshinSelected.monshinStepOne.
                monshinSelected.monshinStepOne = monshinStepOne
                interviewSave()
            }
        }
        findViewById<TextView>(R.id.tv_shinro_cancel_button).setOnClickListener(View.OnClickListener {
            onBackPressed() })
    }

    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // The request must succeed and then the parsed result's success flag must be true;
            // either failure goes to netError. The cast assumes the callback only receives the
            // InterviewSave built in interviewSave.
            if (!(base.success)) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            if (!(base as InterviewSave).result!!.success) {
                Logger.e("save interview data failed")
                netError()
                return
            }
            onBackPressed()
        }
    }

    private fun interviewSave() {
        // selectedStr is pasted unescaped between the brackets, so it must already be valid
        // comma-separated JSON values.
        val json = """
        {
            "context": {"deviceType": "app", "registrationType": "individual-update", "finalize": true},
            "data": {"category": "course", "answer": [""" + monshinSelected.monshinStepOne.selectedStr + """]}
        }
        """
        val interviewSave = InterviewSave(interviewSaveInfo, this, json)
        interviewSave.execute()
    }

    private fun setUpdateBtn() {
        // setUp() runs before isFinished is read on every call, so the button follows the latest
        // box changes.
        monshinStepOne.setUp()
        if (monshinStepOne.isFinished) {
            findViewById<RelativeLayout>(R.id.rl_shinro_update_button_group).setEnabled(true)
            findViewById<TextView>(R.id.tv_shinro_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_enabale_shape)
        } else {
            findViewById<RelativeLayout>(R.id.rl_shinro_update_button_group).setEnabled(false)
            findViewById<TextView>(R.id.tv_shinro_update_button).setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
        }
    }

    private fun netError() {
        // Re-enables the update button from the current answers, because the click handler
        // disabled it, before opening ErrorActivity.
        setUpdateBtn()
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
