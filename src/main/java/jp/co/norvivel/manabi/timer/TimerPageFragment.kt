/*
 * Drives the timer's top page, where the user picks a subject and a study length, sets sound and
 * vibration, and then either starts a countdown or opens the record screen. onViewCreated calls
 * initCreate, which resets the subject choice and binds the views, and then initListener, which
 * wires the subject buttons, the time picker, the start button and the record button. The chosen
 * duration lives only in the two TextViews' text, and getHour and getMinute parse it back.
 * topPageInfo collects the subject, time and switch values from these listeners and is saved
 * through appStorage before each screen change.
 */
package jp.co.norvivel.manabi.timer

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment

import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.SettingActivity
import jp.co.norvivel.manabi.timer.model.TopPageInfo

class TimerPageFragment : Fragment(), AdapterView.OnItemSelectedListener {

    /**
     * Set in onCreateView, and every later lookup dereferences it with !!, so initView and the
     * listeners must only run after the view has been inflated.
     */
    private var rootView: View? = null
    private var tv_timer_hours: TextView? = null
    private var tv_timer_minutes: TextView? = null
    private var tv_timer_start: TextView? = null
    private var tv_record_add: TextView? = null
    private var rl_time_set_group: RelativeLayout? = null
    private var sw_sound_set: Switch? = null
    private var sw_vibration_set: Switch? = null
    /**
     * Shared between the subject click handlers, the record button and moveToTimeDown, and
     * persisted as a whole with setTimerTopPageInfo.
     */
    var topPageInfo = TopPageInfo()

    /**
     * An empty string means no subject is chosen; initCreate resets it on every view creation, so
     * no button starts out selected.
     */
    var subjectSelectedId = ""
    /**
     * Parallel to subjectId: the same index links a button to its code, e.g. tv_subject_english at
     * index 2 maps to "3000". Both arrays hold six entries.
     */
    private val subjectButtonId = arrayOf(
        R.id.tv_subject_japanese,
        R.id.tv_subject_maths,
        R.id.tv_subject_english,
        R.id.tv_subject_science,
        R.id.tv_subject_sociology,
        R.id.tv_subject_other
    )
    private val subjectId = arrayOf("1000", "2000", "3000", "4000", "5000", "9000")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_timer_top_timer, container, false)
        rootView = v
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCreate()
        initListener()
    }
    fun initCreate(){
        subjectSelectedId=""
        topPageInfo.fragemntFlg = 0
        initView()
    }
    fun initListener(){
        initSubjectListener()
        // The picker opens at the currently shown time, which is parsed back out of the TextViews.
        rl_time_set_group?.setOnClickListener{
            showTimerPicker(getHour(),getMinute())
        }
        tv_timer_start?.setOnClickListener{
            gotoTimerCountDown()
        }
        tv_record_add?.setOnClickListener{
            // The record path saves the time as "0" and "0" with the current subject (possibly
            // empty) and does not save the switch states.
            topPageInfo.hours = "0"
            topPageInfo.minutes = "0"
            topPageInfo.subjectId = subjectSelectedId
            appStorage().setTimerTopPageInfo(topPageInfo)

            val intent = Intent(context, TimerRecordActivity::class.java).apply {
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
        }
    }
    fun initView(){
        //Text Viewを取得する
        rl_time_set_group= rootView!!.findViewById<RelativeLayout>(R.id.rl_time_set_group)
        tv_timer_hours= rootView!!.findViewById<TextView>(R.id.tv_timer_hours)
        tv_timer_minutes= rootView!!.findViewById<TextView>(R.id.tv_timer_minutes)
        tv_timer_start= rootView!!.findViewById<TextView>(R.id.tv_timer_start)
        tv_record_add= rootView!!.findViewById<TextView>(R.id.tv_record_add)
        // The initial digits use the variable Oswald font; the picker's OK handler switches both
        // TextViews to Oswald-Medium, so the face changes once a time is chosen.
        val typeface = Typeface.createFromAsset(
            context!!.assets,
            "fonts/Oswald-VariableFont_wght.ttf"
            )
        tv_timer_hours?.typeface = typeface
        tv_timer_minutes?.typeface = typeface
        //Hour Minuteの入力する
        setTextHour("00")
        setTextMinute("50")
        //switchオン、オフの設定
        sw_sound_set= rootView!!.findViewById<Switch>(R.id.sw_sound_set)
        sw_vibration_set= rootView!!.findViewById<Switch>(R.id.sw_vibration_set)
        // A stored flag of "0" turns the switch off; any other value turns it on.
        sw_sound_set?.setChecked(if(appStorage().getTimerSoundCheckFlg()=="0") false else true)
        sw_vibration_set?.setChecked(if(appStorage().getTimerVibratorCheckFlg()=="0") false else true)
    }
    //Hour Minuteの入力する
    fun setTextHour(hourS: String){
        // The text is the digits, a space, then the unit. For "05" the text is "05 時間" with length
        // 5: the big style covers 0..3 (digits and space) and the small style covers 3..5 (the
        // unit).
        val spanString = SpannableString(hourS+" 時間")
        spanString.setSpan(TextAppearanceSpan(context,R.style.TimerTopTextBig),0,hourS.length+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(TextAppearanceSpan(context,R.style.TimerTopTextSmall),hourS.length+1,hourS.length+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_timer_hours?.text = spanString
    }
    fun getHour():Int{
        // Works only on text in the form built by setTextHour; removing the unit and trimming
        // leaves the digits, and any other text makes toInt throw NumberFormatException.
        return tv_timer_hours?.text.toString().replace("時間","").trim().toInt()
    }
    fun getMinute():Int{
        return tv_timer_minutes?.text.toString().replace("分","").trim().toInt()
    }
    fun setTextMinute(minuteS: String){
        // Same layout as setTextHour with a one-character unit. For "07" the text "07 分" has
        // length 4: big covers 0..3 and small covers 3..4.
        val spanString = SpannableString(minuteS+" 分")
        spanString.setSpan(TextAppearanceSpan(context,R.style.TimerTopTextBig),0,minuteS.length+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(TextAppearanceSpan(context,R.style.TimerTopTextSmall),minuteS.length+1,minuteS.length+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_timer_minutes?.text = spanString
    }
    private fun initSubjectListener(){
        for(buttonIndex in subjectButtonId.indices){
            val tv =rootView!!.findViewById<TextView>(subjectButtonId[buttonIndex])
            // Each click stores the button's code and its label text, and then refreshes the
            // highlight of all six buttons.
            tv.setOnClickListener {
                subjectSelectedId = subjectId[buttonIndex]
                topPageInfo.subjectId = subjectId[buttonIndex]
                topPageInfo.subjectText = tv.text.toString()
                updateSubjectButton()
            }
        }
    }
    private fun updateSubjectButton(){
        // Only the button whose code equals subjectSelectedId is marked selected; when the id is
        // empty, none is.
        for(buttonIndex in subjectId.indices){
            (rootView!!.findViewById<TextView>(subjectButtonId[buttonIndex])).
             setSelected(subjectId[buttonIndex] == subjectSelectedId)
        }
    }
    private fun showTimerPicker(hourInt:Int=0,minuteInt:Int=0){
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle("勉強時間選択")
        val view = LayoutInflater.from(context)
            .inflate(R.layout.activity_timer_time_pickup_dialog, null)
        val numberPickerHours = view.findViewById<View>(R.id.timer_hours_picker) as NumberPicker
        // The pickers allow 0–23 hours and 0–59 minutes, so the longest duration that can be
        // picked is 23 hours 59 minutes.
        numberPickerHours.minValue = 0
        numberPickerHours.maxValue = 23
        numberPickerHours.value=hourInt
        val numberPickerMinutes = view.findViewById<View>(R.id.timer_minutes_picker) as NumberPicker
        numberPickerMinutes.minValue = 0
        numberPickerMinutes.maxValue = 59
        numberPickerMinutes.value=minuteInt
        alertDialog.setView(view)
        alertDialog.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->
                val typeface = Typeface.createFromAsset(
                    context!!.assets,
                    "fonts/Oswald-Medium.ttf"
                )
                tv_timer_hours?.setTypeface(typeface)
                tv_timer_minutes?.setTypeface(typeface)
                //Hour
                val hourS= String.format("%02d", numberPickerHours.value)
                setTextHour(hourS)
                val minuteS= String.format("%02d", numberPickerMinutes.value)
                setTextMinute(minuteS)
                dialog.dismiss()
            })
        alertDialog.setNegativeButton("キャンセル",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
        alertDialog.create().show()
    }

    private fun gotoTimerCountDown(){
        // When app notifications are off, the dialog cannot be dismissed without a choice. OK
        // opens SettingActivity without starting the timer, and Cancel starts the timer anyway.
        if (!NotificationManagerCompat.from(context!!).areNotificationsEnabled()) {
            val updateReceiverDialog = AlertDialog.Builder(context)
                .setTitle("確認")
                .setMessage("通知設定はオフになっています、オンに設定しますか？")
                .setCancelable(false)
                .setPositiveButton("OK") { dialog, which ->
                    val intent = Intent(context, SettingActivity::class.java).apply {
                        //既起動を読み込む
                        setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                    }
                    startActivity(intent)
                }
                .setNegativeButton("キャンセル") { dialog, which ->
                    moveToTimeDown()
                }
                .create().show()
        }else{
            moveToTimeDown()
        }
    }
    private fun moveToTimeDown(){
        // A total of 0 hours and 0 minutes is rejected with a message, and its OK button only
        // closes the dialog.
        if((getHour()+getMinute())==0){
            val dialog = AlertDialog.Builder(context)
            dialog.setTitle("確認")
            dialog.setMessage("勉強時間を選択してください。")
            dialog.setCancelable(false)
            dialog.setNegativeButton("OK", { dialog, id ->
            })
            dialog.create().show()
        }else {
            topPageInfo.hours = getHour().toString()
            topPageInfo.minutes = getMinute().toString()
            topPageInfo.sound = sw_sound_set!!.isChecked
            topPageInfo.vibrator = sw_vibration_set!!.isChecked
            appStorage().setTimerTopPageInfo(topPageInfo)
            // Storing the switches as "0" or "1" lets initView restore them the next time this
            // page is created.
            if (!sw_sound_set!!.isChecked) {
                appStorage().setTimerSoundCheckFlg("0")
            } else {
                appStorage().setTimerSoundCheckFlg("1")
            }
            if (!sw_vibration_set!!.isChecked) {
                appStorage().setTimerVibratorCheckFlg("0")
            } else {
                appStorage().setTimerVibratorCheckFlg("1")
            }
            //timerStart
            appStorage().setStudyStartTime(now())
            appStorage().setStudyTime((getHour() * 60 * 60) + (getMinute() * 60))
            appStorage().setStudyPassTime(0)
            appStorage().setStudyStatus(Status.RUN.name)

            // Sends a start event to analytics, tagged with the value read from the named web
            // cookie.
            val cookieS = WebCookie.getCookie("ga-value12")
            GA.event("timer_countdown_start", mapOf("sch_cd" to cookieS))
            val intent = Intent(context, TimerCountdownActivity::class.java).apply {
                //既起動を読み込む
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
        }
    }
    private fun now(): Long {
        return System.currentTimeMillis()
    }
    /**
     * Fragment has no such callback, so this runs only if the host activity forwards its touch
     * events here.
     */
    fun dispatchTouchEvent(ev: MotionEvent) {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val currentFocusView = activity!!.currentFocus
            if (currentFocusView is EditText) {
                val rect = Rect()
                val editText = currentFocusView
                editText.getGlobalVisibleRect(rect)
                // A press outside the focused EditText's visible bounds clears its focus and hides
                // the soft keyboard, if the input service is available.
                if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    editText.clearFocus()
                    val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0)
                    }
                }
            }
        }
    }
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
