/*
 * Lets the user pick one of five status values for the eighth interview step, then saves it
 * through the interview save request. On entry it reads the shared selection data from
 * appContext(), remembers the current status in savedStatus and checks the matching radio button.
 * Each radio tap writes the new status into monshinStepEight, and setUpdateBtn turns the update
 * button on or off from isFinished. Leaving by back, Up or cancel restores savedStatus. A
 * successful save first moves savedStatus to the new value, so the same back path keeps the
 * change.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.view.View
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
import jp.co.norvivel.manabi.monshin.model.MonshinStepEight

class MonshinStatusEditActivity : ManabiBaseActivity() {

    var monshinSelected = MonshinSelectModel()
    var monshinStepEight: MonshinStepEight = MonshinStepEight()
    /**
     * Status to put back when the screen is left without a successful save; this initial read is
     * replaced in initView and again after each successful save.
     */
    private var savedStatus = monshinStepEight.status

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_status_edit)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        initView()
        initListener()
    }

    override fun onBackPressed() {
        // Undoes radio selections by writing the remembered status back, then calls setUp() so
        // values derived from status are rebuilt before the activity closes.
        monshinStepEight.status = savedStatus
        monshinStepEight.setUp()
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the action bar Up arrow through the same restore-and-close path as the back key.
        onBackPressed()
        return true
    }

    /**
     * viewの初期化
     */
    fun initView() {
        // Starts disabled; setUpdateBtn at the end decides the real state.
        findViewById<RelativeLayout>(R.id.rl_status_update_button_group).isEnabled = false

        monshinSelected = appContext().monshinSelectedData
        monshinStepEight = monshinSelected.monshinStepEight
        // Taken only after monshinStepEight points at the shared step, so back restores the status
        // as it was on entry.
        savedStatus = monshinStepEight.status
        monshinStepEight.setUp()

        // Only "1" to "5" check a button; a null, blank or other status leaves all five unchecked.
        if (monshinStepEight.status.isNullOrBlank().not()) {
            when (monshinStepEight.status) {
                "1" -> {
                    findViewById<RadioButton>(R.id.radio_status1).isChecked = true
                }
                "2" -> {
                    findViewById<RadioButton>(R.id.radio_status2).isChecked = true
                }
                "3" -> {
                    findViewById<RadioButton>(R.id.radio_status3).isChecked = true
                }
                "4" -> {
                    findViewById<RadioButton>(R.id.radio_status4).isChecked = true
                }
                "5" -> {
                    findViewById<RadioButton>(R.id.radio_status5).isChecked = true
                }
            }
        }
        setUpdateBtn()
    }

    /**
     * ボタンリスナーの初期化
     */
    fun initListener() {
        // ボタンのリスナー
        findViewById<TextView>(R.id.tv_status_cancel_button).setOnClickListener {
            onBackPressed()
        }
        // ボタンのリスナー
        findViewById<RelativeLayout>(R.id.rl_status_update_button_group).setOnClickListener {
            // Runs only when isFastClick() returns true; otherwise the tap does nothing.
            if (isFastClick()) {
                // Disabled before the request so repeated taps cannot send a second save; netError
                // later calls setUpdateBtn to turn it back on.
                findViewById<RelativeLayout>(R.id.rl_status_update_button_group).isEnabled = false
                findViewById<TextView>(R.id.tv_status_update_button)
                    .setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)

                // The step is written back and stored on appContext() before the request, because
                // interviewSave reads its answer from monshinSelected.monshinStepEight.
                monshinSelected.monshinStepEight = monshinStepEight
                monshinSelected.setUp()
                appContext().monshinSelectedData = monshinSelected

                // interviewsave API
                interviewSave()
            }
        }
    }

    /**
     * ラジオボタンチェックイベント
     * @param view ビュー
     */
    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            // チェックされたかどうか
            val checked = view.isChecked
            // Only a check event sets a status; for example tapping radio_status3 stores "3", and
            // the uncheck of the button it replaces changes nothing.
            when (view.getId()) {
                R.id.radio_status1 ->
                    if (checked) {
                        monshinStepEight.status = "1"
                    }
                R.id.radio_status2 ->
                    if (checked) {
                        monshinStepEight.status = "2"
                    }
                R.id.radio_status3 ->
                    if (checked) {
                        monshinStepEight.status = "3"
                    }
                R.id.radio_status4 ->
                    if (checked) {
                        monshinStepEight.status = "4"
                    }
                R.id.radio_status5 ->
                    if (checked) {
                        monshinStepEight.status = "5"
                    }
                else -> {
                }
            }
            setUpdateBtn()
        }
    }

    /**
     * ボタンの設定
     */
    private fun setUpdateBtn() {
        // 選択したデータ
        monshinStepEight.setUp()
        // 選択したflg
        if (monshinStepEight.isFinished) {
            findViewById<RelativeLayout>(R.id.rl_status_update_button_group).isEnabled = true
            findViewById<TextView>(R.id.tv_status_update_button)
                .setBackgroundResource(R.drawable.home_oneshot_button_corner_enabale_shape)
        }else {
            findViewById<RelativeLayout>(R.id.rl_status_update_button_group).isEnabled = false
            findViewById<TextView>(R.id.tv_status_update_button)
                .setBackgroundResource(R.drawable.home_oneshot_button_corner_disabale_shape)
        }
    }

    private val interviewSaveInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Both the request-level flag and the result's own flag must be true; failure at
            // either level logs and shows the error screen.
            if (base.success) {
                if ((base as InterviewSave).result!!.success) {
                    // Updated before onBackPressed so the restore there writes the new status
                    // rather than the old one.
                    savedStatus = monshinStepEight.status
                    onBackPressed()
                } else {
                    Logger.e("save interview data failed")
                    netError()
                }
            } else {
                Logger.e("save interview data failed")
                netError()
            }
        }
    }

    /**
     * interviewsave
     */
    private fun interviewSave() {
        // The answer array is filled by placing selectedStr between the brackets as it stands,
        // with the request marked as an individual update and finalized.
        val params: String = """
        {
            "context": {"deviceType": "app", "registrationType": "individual-update", "finalize": true},
            "data": {"category": "feeling", "answer": [${monshinSelected.monshinStepEight.selectedStr}]}
        }
        """
        val task = InterviewSave(interviewSaveInfo, this, params)
        task.execute()
    }

    /**
     * ネットワークのエラの場合
     */
    private fun netError() {
        // Sets the update button from the current selection again so the user can retry after the
        // error screen.
        setUpdateBtn()
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

}
