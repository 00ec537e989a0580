/*
 * Schedules and cancels the two alarms that StudyAlarmReceiver turns into notifications: the end
 * of the running study span, and the nearest enabled weekly reminder time. Both kinds target the
 * same receiver but use different request codes (0 and 100), so rescheduling one leaves the
 * other's extras alone. Each add call stores its PendingIntent on appContext, and the matching
 * cancel call can cancel only that stored intent.
 */
@file:JvmName("StudyAlarmReceiverKt")

package jp.co.norvivel.manabi.timer

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import java.util.Calendar
import java.util.Date

/**
 * Used as the notification id and the activity request code for study alarms, while reminders use
 * 12.
 */
const val NotificationIdStudy = 10

fun Study_addNextNotification(context: Context) {
    val now = System.currentTimeMillis()
    // The start time (of the running span) is in ms, studyTime and passTime (counted before that
    // span) in seconds. An end time already past schedules nothing. The notification tells the
    // whole study time.
    val endTime = appStorage().getStudyStartTime() + (appStorage().getStudyTime() - appStorage().getStudyPassTime()) * 1000L
    // This is stored even when nothing gets scheduled, and the receiver prints it as hours and
    // minutes.
    appStorage().setAlarmTimes(appStorage().getStudyTime())
    if (endTime > now) {
        Study_addNotification("", endTime, context)
    }
}

fun Reminder_addNextNotification(context: Context) {
    val days = arrayOf("月", "火", "水", "木", "金", "土", "日")
    val week = arrayOf(
        Calendar.MONDAY,
        Calendar.TUESDAY,
        Calendar.WEDNESDAY,
        Calendar.THURSDAY,
        Calendar.FRIDAY,
        Calendar.SATURDAY,
        Calendar.SUNDAY
    )
    // Maps each weekday label to the set of enabled times on that day, and the Set merges
    // duplicates across reminders.
    var dpair = mutableMapOf<String,Set<String>>().also { m ->
        days.forEach {  d ->
            m[d] = setOf()
        }
    }

    for (r in appStorage().getReminderList().filter { it.isEnable }) {
        // days is split on single spaces, and labels outside the seven are skipped. A matching
        // label requires a non-null time.
        r.days?.split(" ")?.forEach {
            dpair[it.trim()]?.let { d->
                val p = d + r.time!!
                dpair[it.trim()] = p
            }
        }
    }

    var dates = setOf<Date>()
    for (kv in dpair) {
        val i = days.indexOf(kv.key)
        for (v in kv.value) {
            // Times must look like "HH:mm", because a missing part or a non-number throws.
            val hh = v.split(":")[0].trim().toInt()
            val mm = v.split(":")[1].trim().toInt()

            // Sets the weekday within the current week, which can land before now, for example
            // Monday 07:00 set on a Wednesday.
            val cal = Calendar.getInstance().also {
                it.set(Calendar.HOUR_OF_DAY, hh)
                it.set(Calendar.MINUTE, mm)
                it.set(Calendar.SECOND, 0)
                it.set(Calendar.MILLISECOND, 0)
                it.set(Calendar.DAY_OF_WEEK, week[i])
            }

            dates = dates +  setOf(cal.time)
        }
    }

    val timers = mutableListOf<Long>()

    val temps = dates.sortedBy {
        it.time
    }.map { date ->
        val cal = Calendar.getInstance().also {
            it.time = date
        }

        // A past time moves one week ahead, so every entry lies after now.
        if (cal.timeInMillis < System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 7)
        }

        timers.add(cal.timeInMillis)
    }

    Reminder_cancelNotifications(context);
    if (timers.isNotEmpty()) {
        // Only the earliest time is armed. When it fires, the receiver calls this again to arm the
        // next one.
        Reminder_addNotification(context.getString(R.string.reminder_notification_sub_title), timers.min(), context, 100)
    }
}

fun Reminder_addNotification(title : String, time: Long, context: Context, id: Int) {

    val alarmIntent = Intent(context, StudyAlarmReceiver::class.java).let {
        it.putExtra("title", title)
        it.putExtra("isReminder", true)
        PendingIntent.getBroadcast(context, id, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Uses an exact alarm below Android S or when permitted, and otherwise an inexact one that may
    // run in idle mode.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
        alarmManager.setExact(AlarmManager.RTC, time, alarmIntent)
    } else {
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC, time, alarmIntent)
    }

    val appContext = appContext()
    appContext.reminderIntent = alarmIntent

    Logger.d("set reminder at " + time )
}

fun Reminder_cancelNotifications(context: Context) {
    val appContext = appContext()
    val reminderIntent = appContext.reminderIntent ?: return

    appContext().reminderIntent = null
    val alarmManager = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(reminderIntent)
}

fun Study_addNotification(title : String, time: Long, context: Context) {

    val alarmIntent = Intent(context, StudyAlarmReceiver::class.java).let {
        it.putExtra("title", title)
        PendingIntent.getBroadcast(context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
        alarmManager.setExact(AlarmManager.RTC, time, alarmIntent)
    } else {
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC, time, alarmIntent)
    }

    val appContext = appContext()
    appContext.studyIntent = alarmIntent

    Logger.d("set timer at " + time )
}

/**
 * Cancels the stored study alarm and removes the study notification. Both steps are skipped when
 * no study intent is stored.
 */
fun Study_cancelNotifications(context: Context) {
    val appContext = appContext()
    val studyIntent = appContext.studyIntent ?: return

    appContext().studyIntent = null
    val alarmManager = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(studyIntent)

    val nc = NotificationManagerCompat.from(context)
    nc.cancel(NotificationIdStudy)
}
