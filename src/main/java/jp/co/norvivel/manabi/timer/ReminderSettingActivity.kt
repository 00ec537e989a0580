/*
 * Lets the user create or edit a reminder's time and weekdays, then hands the choice back to the
 * caller as an activity result. onCreate reads an optional ReminderModel and list position from
 * the launching intent. initView then fills the time label and day row from that model, or uses 17
 * : 00 with no days when there is no model. Days use inverted selection state: a day view whose
 * isSelected is false counts as chosen, and countSelect, isValidData, getDaysSelected and the
 * select-all button all follow that rule. Saving happens only inside the notification permission
 * check callback.
 */
package jp.co.norvivel.manabi.timer

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.children
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.timer.model.ReminderModel
import jp.co.norvivel.manabi.timer.utils.checkNotificationPermissionsAndSettings
import jp.co.norvivel.manabi.timer.utils.onNotificationPermissionsResult

class ReminderSettingActivity : AppCompatActivity() {
    var typeFace: Typeface? = null
    private var reminderModel: ReminderModel? = null
    var position = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder_setting)
        handleArguments()
        initView()
    }

    /**
     * If an extra is missing or the cast fails, reminderModel stays null and position stays -1,
     * which initView treats as a new reminder; any exception is only logged.
     */
    private fun handleArguments() {
        try {
            reminderModel =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra("reminder", ReminderModel::class.java)
                } else {
                    intent.getSerializableExtra("reminder") as? ReminderModel
                }
            position = intent.getIntExtra("position", -1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initView() {
        // Read once here and captured by the save listener for the analytics event.
        val schCd = WebCookie.getCookie("ga-value12")
        val tf = Typeface.createFromAsset(
            assets,
            "fonts/Oswald-VariableFont_wght.ttf"
        )
        typeFace = tf
        if (typeFace != null) {
            findViewById<TextView>(R.id.tv_time).typeface = typeFace // change textView font
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.tv_submit).setOnClickListener {
            if (isValidData()){
                findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                // The result is built and the activity finished only when the permission helper
                // invokes this block, so passing validation alone does not close the screen.
                checkNotificationPermissionsAndSettings {
                    GA.event("timer_reminder_saved", mapOf("sch_cd" to schCd))
                    val intent = Intent()
                    // Time is the label text such as "17 : 00" and Days the space-joined chosen
                    // day labels; reminder and position are returned exactly as received, which
                    // means null and -1 for a new reminder.
                    intent.putExtra("Time", findViewById<TextView>(R.id.tv_time).text)
                    intent.putExtra("Days", getDaysSelected())
                    intent.putExtra("reminder", reminderModel)
                    intent.putExtra("position", position)
                    this.setResult(RESULT_OK, intent)
                    finish()
                }
            } else {
                findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
            }
        }
        findViewById<AppCompatButton>(R.id.btn_all).isSelected = false
        findViewById<AppCompatButton>(R.id.btn_all).setOnClickListener {
            // The button's state is flipped first and the days get its opposite, because a chosen
            // day is an unselected view: turning select-all on sets every day to isSelected false,
            // so all seven are chosen.
            findViewById<AppCompatButton>(R.id.btn_all).isSelected = !findViewById<AppCompatButton>(R.id.btn_all).isSelected
            actionSelectAll(!findViewById<AppCompatButton>(R.id.btn_all).isSelected)
        }
        findViewById<FrameLayout>(R.id.fl_time_select).setOnClickListener {
            // show time picker dialog
            var hours = 0
            var minute = 0
            val time = findViewById<TextView>(R.id.tv_time).text
            // The label is expected as "HH : MM": splitting "08 : 30" on ':' gives "08 " and "
            // 30", which trim to 8 and 30 for the picker. An empty label opens the picker at
            // 17:00.
            if (time.isNotEmpty()) {
                val arr = time.split(":")
                hours = arr[0].trim().toInt()
                minute = arr[1].trim().toInt()
            } else {
                hours = 17
                minute = 0
            }
            showTimerPicker(hours, minute)
        }
        reminderModel?.let {
            findViewById<TextView>(R.id.tv_time).text = it.time
            val daysSet = it.getDaysSet()
            findViewById<LinearLayoutCompat>(R.id.ll_day_of_week).children.forEach { v ->
                val tv = v as TextView
                val day = tv.text
                // Days present in the model's set are left unselected, which marks them as chosen.
                tv.isSelected = !daysSet.contains(day)
                v.setOnClickListener {
                    v.isSelected = !v.isSelected
                    // Select-all mirrors the row and is on only when all seven day views are
                    // chosen.
                    findViewById<AppCompatButton>(R.id.btn_all).isSelected = countSelect() == 7
                }
            }
        } ?: run {
            // With no model the default time is shown and every day view is selected, so nothing
            // is chosen and saving shows the error until a day is tapped.
            findViewById<TextView>(R.id.tv_time).text = "17 : 00"
            findViewById<LinearLayoutCompat>(R.id.ll_day_of_week).children.forEach { v ->
                v.isSelected = true
                v.setOnClickListener {
                    v.isSelected = !v.isSelected
                    findViewById<AppCompatButton>(R.id.btn_all).isSelected = countSelect() == 7
                }
            }
        }
        // Syncs select-all with the row after either branch; for example, an edited reminder
        // holding all seven days starts with it on.
        findViewById<AppCompatButton>(R.id.btn_all).isSelected = countSelect() == 7
    }

    /**
     * Builds a new picker dialog each time it opens. The label changes only on OK, and Cancel
     * keeps the previous time.
     */
    private fun showTimerPicker(hours: Int = 0, minute: Int = 0) {
        val fragmentManager = this

        val builder = AlertDialog.Builder(fragmentManager)
        builder.setTitle(this.getString(R.string.reminder_time_selection))

        // Create the custom view layout
        val dialogView = LayoutInflater.from(fragmentManager).inflate(R.layout.activity_timer_time_pickup_dialog, null)
        val hoursPicker = dialogView.findViewById<NumberPicker>(R.id.timer_hours_picker)
        hoursPicker.apply {
            // The ranges 0–23 and 0–59 cover every value written to the label, so the prefilled
            // values stay in range.
            minValue = 0
            maxValue = 23
            value = hours
        }

        val minutesPicker = dialogView.findViewById<NumberPicker>(R.id.timer_minutes_picker)
        minutesPicker.apply {
            minValue = 0
            maxValue = 59
            value = minute
        }

        builder.setView(dialogView)

        // Set up the "OK" button
        builder.setPositiveButton(this.getString(R.string.ok)) { dialog, _ ->
            typeFace?.let {
                // change time font
                findViewById<TextView>(R.id.tv_time).typeface =
                    it
            }
            val timerStartStatus = findViewById<TextView>(R.id.tv_time)
            timerStartStatus?.let {
                // Zero-padding keeps the "HH : MM" shape that the click handler parses back: 9 and
                // 5 become "09 : 05".
                var hourStr = String.format("%02d", hoursPicker.value)
                var minuteStr = String.format("%02d", minutesPicker.value)
                it.text = "$hourStr : $minuteStr"
            }
            dialog.dismiss()
        }

        // Set up the "Cancel" button
        builder.setNegativeButton(this.getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }

        // Create and show the dialog
        val timerDialog = builder.create()
        timerDialog.show()
    }

    /**
     * Returns true as soon as one day view is unselected, meaning chosen. It returns false when
     * every view is selected, and also when the row has no children.
     */
    private fun isValidData(): Boolean {
        findViewById<LinearLayoutCompat>(R.id.ll_day_of_week).children.forEach { v ->
            if (!v.isSelected) return true
        }
        return false
    }

    /**
     * Counts chosen days, which are the unselected views; 7 means every weekday.
     */
    private fun countSelect(): Int {
        var count = 0
        findViewById<LinearLayoutCompat>(R.id.ll_day_of_week).children.forEach { v ->
            if (!v.isSelected) count++
        }
        return count
    }

    private fun actionSelectAll(isSelect: Boolean) {
        findViewById<LinearLayoutCompat>(R.id.ll_day_of_week).children.forEach { v ->
            v.isSelected = isSelect
        }
    }

    /**
     * Joins chosen day labels in row order with single spaces. The leading space from the first
     * append is removed by trim, so two chosen days give "X Y" and none gives "".
     */
    private fun getDaysSelected(): String {
        var days = ""
        findViewById<LinearLayoutCompat>(R.id.ll_day_of_week).children.forEach {
            if (!it.isSelected) {
                days += " " + (it as TextView).text
            }
        }
        return days.trim()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwards permission results to the notification helper that pairs with
        // checkNotificationPermissionsAndSettings, so it receives the outcome of requests made
        // from this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onNotificationPermissionsResult(requestCode, grantResults)
    }
}
