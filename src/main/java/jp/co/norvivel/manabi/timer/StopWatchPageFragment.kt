/*
 * Shows the stopwatch page of the timer top screen: a row of subject buttons and two actions,
 * starting a stopwatch or adding a record by hand. Subject taps write the chosen code and label
 * into the fragment's TopPageInfo. Either action then saves that object through appStorage before
 * opening TimerStopWatchActivity or TimerRecordActivity. Views are looked up in initCreate after
 * onCreateView has inflated rootView, and initListener relies on those lookups, so it must run
 * afterwards.
 */
package jp.co.norvivel.manabi.timer

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.timer.model.TopPageInfo

class StopWatchPageFragment : Fragment(), AdapterView.OnItemSelectedListener {

    private var rootView: View? = null
    private var topPageInfo = TopPageInfo()
    var subjectSelectedId = ""
    /**
     * Parallel to subjectId: the button at index i selects code subjectId[i], so both arrays must
     * keep the same length and order.
     */
    val subjectButtonId = arrayOf(
        R.id.tv_subject_japanese,
        R.id.tv_subject_maths,
        R.id.tv_subject_english,
        R.id.tv_subject_science,
        R.id.tv_subject_sociology,
        R.id.tv_subject_other,
    )
    private val subjectId = arrayOf(
        "1000",         // 国語
        "2000",         // 算数
        "3000",         // 英語
        "4000",         // 理科
        "5000",         // 社会
        "9000",         // その他
    )
    private var tv_stopwatch_start: TextView? = null
    private var tv_record_add: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_timer_top_stopwatch, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCreate()
        initListener()
    }

    private fun initCreate() {
        // Every page info this fragment saves carries the value 1 here.
        topPageInfo.fragemntFlg = 1
        subjectSelectedId = ""
        tv_stopwatch_start = rootView!!.findViewById(R.id.tv_stopwatch_start)
        tv_record_add = rootView!!.findViewById(R.id.tv_record_add)
    }

    private fun initListener() {
        initSubjectListener()
        tv_stopwatch_start?.setOnClickListener {
            // Hours and minutes are blanked and sound and vibration turned off before saving. The
            // start time is then stamped with the current epoch milliseconds, elapsed time is
            // reset to 0 and status is set to RUN, so the stopwatch screen opens in a fresh
            // running state.
            topPageInfo.hours = ""
            topPageInfo.minutes = ""
            topPageInfo.sound = false
            topPageInfo.vibrator = false
            appStorage().setTimerTopPageInfo(topPageInfo)
            appStorage().setStopWatchStartTime(this.now())
            appStorage().setStopWatchTime(0)
            appStorage().setStopWatchStatus(Status.RUN.name)
            val schCd = WebCookie.getCookie("ga-value12")
            GA.event("timer_stopwatch_start", mapOf("sch_cd" to schCd))

            val intent = Intent(context, TimerStopWatchActivity::class.java)
            // CLEAR_TOP removes activities above an existing instance of the target, and NEW_TASK
            // is set alongside it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        tv_record_add?.setOnClickListener {
            // A manual record starts at 0 hours and 0 minutes with the current subject code, which
            // is "" if no subject was tapped since the view was created.
            topPageInfo.hours = "0"
            topPageInfo.minutes = "0"
            topPageInfo.subjectId = subjectSelectedId
            appStorage().setTimerTopPageInfo(topPageInfo)

            val intent = Intent(context, TimerRecordActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun initSubjectListener() {
        for (index in subjectButtonId.indices) {
            val view = rootView!!.findViewById<TextView>(subjectButtonId[index])
            view.setOnClickListener {
                // select subject
                subjectSelectedId = subjectId[index]
                topPageInfo.subjectId = subjectId[index]
                // Code and label go into the page info at once, so the next save by either action
                // carries them.
                topPageInfo.subjectText = view.text.toString()
                updateSubjectButton()
            }
        }
    }

    /**
     * Selects only the button whose code equals subjectSelectedId; with "" nothing matches and
     * every button is shown unselected.
     */
    private fun updateSubjectButton() {
        for (index in subjectId.indices) {
            val view = rootView!!.findViewById<TextView>(subjectButtonId[index])
            view.isSelected = subjectId[index] == subjectSelectedId
        }
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Not a Fragment override, so it runs only when called explicitly. On a press outside the
     * focused EditText's visible bounds it clears focus and hides the soft keyboard. A press
     * inside those bounds, or one made while focus is not on an EditText, changes nothing.
     */
    fun dispatchTouchEvent(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = requireActivity().currentFocus
            // now we only apply for EditText
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
