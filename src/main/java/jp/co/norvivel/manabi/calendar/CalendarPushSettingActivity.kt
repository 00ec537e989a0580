/*
 * Screen for creating or editing a scheduled notification tied to a calendar date: the user sets a
 * name, content, a date no earlier than today and a time, and submitting saves the entry to a
 * stored list and schedules an alarm broadcast to CalendarAlarmReceiver. onCreate wires listeners
 * first and then picks the mode: a new entry is built from appContext().calendarPushInfo when it
 * is non-null with editFlg false, otherwise appContext().calendarPushPageInfo is edited. The
 * pickers and the submit handler all write into the shared pageInfo, which keeps the date as
 * yyyy-MM-dd and the time as H:mm text. On submit the alarm is scheduled before the list is saved,
 * so the alarm request id assigned to pageInfo is stored with it.
 */
package jp.co.norvivel.manabi.calendar

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.security.SecureRandom
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.calendar.model.CalendarPushInfo
import jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo

class CalendarPushSettingActivity : AppCompatActivity(), TextWatcher,
    DatePickerDialog.OnDateSetListener, DatePickerDialog.OnDateCancelListener {

    /**
     * Working entry that every picker and the submit step write into; it is null until
     * initCalendarPushSetting runs, and the !! in onTapSubmit throws if it is still null.
     */
    var pageInfo: CalendarPushPageInfo? = null
    var calendarPushInfo: CalendarPushInfo? = null
    /**
     * Stored entries loaded at start; only the new-entry path appends to this copy and saves it,
     * while the edit path reloads the list from storage.
     */
    var calendarPushList: MutableList<CalendarPushPageInfo> = mutableListOf()
    /**
     * True when editing a stored entry rather than creating one; set once in
     * initCalendarPushSetting and read by onTapSubmit to choose between append and replace.
     */
    var editFlg: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_push_setting)
        // Listeners are attached before the fields are filled, so the setText on et_push_content
        // in edit mode fires onTextChanged and the counter shows the loaded content's length.
        initListener()
        initCalendarPushSetting()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateCount()
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * monthOfYear is zero-based, as GregorianCalendar expects, so 0 is January. The label gets the
     * Japanese long form while pageInfo keeps yyyy-MM-dd, the form onTapSubmit compares and
     * transToTimeStamp parses.
     */
    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val sdf = SimpleDateFormat("yyyy年M月d日", Locale.JAPAN)
        val calendar = GregorianCalendar(year, monthOfYear, dayOfMonth)
        findViewById<TextView>(R.id.tv_push_date).text = sdf.format(calendar.time)

        val ssdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        pageInfo?.pushDateStr = ssdf.format(calendar.time)
    }

    override fun onCancelled(view: DatePicker) {}

    private fun initCalendarPushSetting() {
        calendarPushInfo = appContext().calendarPushInfo
        calendarPushList = appStorage().getCalendarPush().toMutableList()

        // New-entry mode needs a non-null calendarPushInfo whose editFlg is false; both the
        // calendar date and the notification date start at calendarDate, and the time defaults to
        // 10:00.
        if (calendarPushInfo != null && calendarPushInfo?.editFlg == false) {
            editFlg = false
            pageInfo = CalendarPushPageInfo()
            pageInfo?.pushNm = calendarPushInfo?.pushNm ?: ""
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
            pageInfo?.calendarDateStr = sdf.format(calendarPushInfo?.calendarDate)
            pageInfo?.pushDateStr = sdf.format(calendarPushInfo?.calendarDate)
            pageInfo?.pushTimeStr = "10:00"
            findViewById<EditText>(R.id.et_push_name).setText(calendarPushInfo?.pushNm)
            calendarPushInfo?.setup()
            findViewById<TextView>(R.id.tv_push_date).text = calendarPushInfo?.calendarDateStr
        } else {
            // 編集
            editFlg = true
            // Edit mode works on the page info already held in appContext rather than a copy built
            // here.
            pageInfo = appContext().calendarPushPageInfo
            findViewById<EditText>(R.id.et_push_name).setText(pageInfo?.pushNm)
            findViewById<EditText>(R.id.et_push_content).setText(pageInfo?.pushContent)
            findViewById<TextView>(R.id.tv_push_date).text = pageInfo?.pushDateStr
            findViewById<TextView>(R.id.tv_push_time).text = pageInfo?.pushTimeStr
        }
    }

    private fun initListener() {
        findViewById<EditText>(R.id.et_push_content).addTextChangedListener(this)
        // Navigates back, then clears editFlg on calendarPushInfo and writes it back to
        // appContext.
        findViewById<ImageView>(R.id.iv_push_setting_return).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
            calendarPushInfo?.editFlg = false
            appContext().calendarPushInfo = calendarPushInfo
        }
        // 保存
        findViewById<TextView>(R.id.tv_push_submit).setOnClickListener {
            onTapSubmit()
        }
        findViewById<TextView>(R.id.tv_push_date).setOnClickListener {
            val calendar = Calendar.getInstance()
            // In new-entry mode the picker opens at calendarDate, not at a date picked earlier on
            // this screen; otherwise it opens at the date in appContext().calendarPushPageInfo,
            // and parsing throws if that date is null or not yyyy-MM-dd.
            if (calendarPushInfo != null && calendarPushInfo?.editFlg == false) {
                calendar.time = calendarPushInfo?.calendarDate
            } else {
                val calendarPushPageInfo = appContext().calendarPushPageInfo
                val pushDate = calendarPushPageInfo?.pushDateStr
                calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).parse(pushDate)
            }

            showDatePickerDialog(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH],
                R.style.DatePickerSpinner
            )
        }
        findViewById<TextView>(R.id.tv_push_time).setOnClickListener {
            // Defaults to 10:00; a stored H:mm string is split at the colon, so 9:05 gives hour 9
            // and minute 5.
            var hour = 10
            var min = 0
            if (!pageInfo?.pushTimeStr.isNullOrBlank()) {
                val pushTime = pageInfo?.pushTimeStr!!.split(":")
                hour = pushTime[0].toInt()
                min = pushTime[1].toInt()
            }
            val timePickerDialog = TimePickerDialog(
                this, android.R.style.Theme_Holo_Light_Dialog,
                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    val hourDisplay =
                        if (hourOfDay.toString().length == 1) "0$hourOfDay" else hourOfDay.toString()
                    val minuteDisplay =
                        if (minute.toString().length == 1) "0$minute" else minute.toString()
                    findViewById<TextView>(R.id.tv_push_time).text = "$hourDisplay:$minuteDisplay"
                    // The label pads both parts, but pushTimeStr keeps the hour unpadded: picking
                    // 9:05 shows 09:05 and stores 9:05, which both the split above and
                    // transToTimeStamp still read.
                    pageInfo?.pushTimeStr = "$hourOfDay:$minuteDisplay"
                }, hour, min, true
            )
            timePickerDialog.setTitle("通知時刻選択")
            timePickerDialog.show()
        }
    }

    private fun updateCount() {
        val inputString = findViewById<EditText>(R.id.et_push_content).text
        // Counts the trimmed content, so leading and trailing spaces and newlines are ignored;
        // above 100 the number turns red, but nothing here blocks saving longer text.
        val count = inputString.trim().length
        findViewById<TextView>(R.id.tv_push_content_count).text = count.toString()
        if (count > 100) {
            findViewById<TextView>(R.id.tv_push_content_count).setTextColor(Color.RED)
        } else {
            findViewById<TextView>(R.id.tv_push_content_count)
                .setTextColor(ContextCompat.getColor(this, R.color.colorText))
        }
    }

    private fun showDatePickerDialog(year: Int, monthOfYear: Int, dayOfMonth: Int, spinnerTheme: Int) {
        val cal2 = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.JAPAN)
        // Formatting today as yyyyMMdd and parsing it back drops the time of day, giving today's
        // midnight as the earliest selectable date, so past days cannot be picked.
        cal2.time = sdf.parse(sdf.format(Date()))
        val dialog = SpinnerDatePickerDialogBuilder()
            .context(this)
            .callback(this)
            .onCancel(this)
            .spinnerTheme(spinnerTheme)
            .customTitle("通知日付選択")
            .defaultDate(year, monthOfYear, dayOfMonth)
            .minDate(cal2[Calendar.YEAR], cal2[Calendar.MONTH], cal2[Calendar.DAY_OF_MONTH])
            .build()
        dialog.show()
    }

    // 保存
    private fun onTapSubmit() {
        // 過去日は保存されない（直接過去日を入力）
        val now = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
        // Dates are zero-padded yyyy-MM-dd, so string order equals date order; a date before today
        // leaves the screen without saving or scheduling. Only the date is checked, so a time
        // already passed today is accepted.
        val pushDate = pageInfo!!.pushDateStr
        if (pushDate.compareTo(now) < 0) {
            onBackPressedDispatcher.onBackPressed()
            return
        }
        // 通知名設定
        pageInfo?.pushNm = findViewById<EditText>(R.id.et_push_name).editableText?.toString() ?: ""
        // 通知内容設定
        pageInfo?.pushContent =
            findViewById<EditText>(R.id.et_push_content).editableText?.toString() ?: ""

        // アラーム設定
        calendarAddNotification(this)

        // The alarm was scheduled just above, so pageInfo already holds its alarmRequestId when
        // saved; a later edit reuses that id and replaces the same alarm.
        if (!editFlg) {
            calendarPushList.add(pageInfo!!)
            appStorage().setCalendarPush(calendarPushList)
        } else {
            val pushList = appStorage().getCalendarPush()
            // position is the entry's list index as text; a blank position skips saving, and a
            // non-numeric or out-of-range value throws.
            pageInfo?.position?.let {
                if (it.isNotBlank()) {
                    pushList[it.toInt()] = pageInfo!!
                    appStorage().setCalendarPush(pushList)
                }
            }
            // calendarPushInfo takes the new name and leaves edit state before being written back
            // to appContext.
            calendarPushInfo?.editFlg = false
            calendarPushInfo?.pushNm = pageInfo?.pushNm ?: ""
            appContext().calendarPushInfo = calendarPushInfo
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle("確認")
        builder.setMessage("通知設定が完了しました。")
        // Not cancelable, so the dialog closes only through OK, which also leaves the screen.
        builder.setCancelable(false)
        builder.setNegativeButton("OK") { _, _ ->
            onBackPressedDispatcher.onBackPressed()
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun calendarAddNotification(context: Context) {
        val intent = Intent(context, CalendarAlarmReceiver::class.java)

        // The title carries the notification time; the content is the name and message on two
        // lines, with fixed default texts when either is blank.
        val contentTitle =
            "マナビジョン" + "   ${pageInfo?.pushTimeStr}"
        val title = pageInfo?.pushNm
        val message = pageInfo?.pushContent
        val finalTitle = if (title.isNullOrBlank()) {
            "無題"
        } else {
            title
        }
        val finalMessage = if (message.isNullOrBlank()) {
            "カレンダーに登録された予定のお知らせです"
        } else {
            message
        }
        val contentText = listOf(finalTitle, finalMessage).joinToString("\n")
        // Appends :00 to the H:mm time; the parse pattern in transToTimeStamp stops after the
        // minutes, so the seconds are left unread.
        val second = "${pageInfo?.pushDateStr} ${pageInfo?.pushTimeStr}:00"

        val timeStamp = transToTimeStamp(second)
        intent.putExtra("title", contentTitle)
        intent.putExtra("content", contentText)

        // A random request code in [0, Int.MAX_VALUE) is used only the first time; afterwards the
        // stored id is reused, so getBroadcast matches the earlier intent, FLAG_UPDATE_CURRENT
        // refreshes its extras and the alarm set below replaces the previous one.
        var rrId = SecureRandom().nextInt(Int.MAX_VALUE)
        if (pageInfo?.alarmRequestId.isNullOrBlank()) {
            pageInfo?.alarmRequestId = rrId.toString()
        } else {
            rrId = pageInfo?.alarmRequestId!!.toInt()
            pageInfo?.alarmRequestId = rrId.toString()
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            rrId,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From API 31 exact alarms need permission; without it the alarm may fire later than set,
        // though it can still wake the device while idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // 通知時間厳守しない
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeStamp, pendingIntent)
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeStamp, pendingIntent)
        }
        // Only the most recent PendingIntent is kept in appContext; each submit overwrites it.
        appContext().calendarIntent = pendingIntent
    }

    // 時刻を取得
    private fun transToTimeStamp(date: String): Long {
        // Parsed in the device's default time zone; text that does not fit the pattern yields
        // null, and the !! then throws.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPAN)
        val d = sdf.parse(date, ParsePosition(0))
        return d!!.time
    }

}
