/*
 * Screen shown after a countdown ends, which may be opened from the timer notification
 * (isFromTimerLocalPush). If storage still says the timer is running, it forwards to
 * TimerCountdownActivity instead. Otherwise it shows the subject and the elapsed time, and may
 * alert with an alarm tone and vibration. The user then goes on to TimerRecordActivity with
 * pageFlag "0" or discards the measurement. Discarding resets the same stored timer fields that a
 * successful save clears for pageFlag "0" in TimerRecordActivity.
 */
package jp.co.norvivel.manabi.timer

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.timer.model.TopPageInfo

/**
 * タイマー終了画面。計測した時間を表示し、記録するか破棄するかを選ぶ。
 * finishFlag "1"（カウントダウンが終わった直後）の場合は、設定に従って音とバイブで知らせる
 */
class TimerFinishActivity : ManabiBaseActivity() {
    /**
     * Kept so that onDestroy can stop the alarm; null when no sound was started.
     */
    private var ringtone: Ringtone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getStringExtra("isFromTimerLocalPush") == "1") {
            GA.event("tap_localpush_notification", mapOf("is_from_push" to "timer_countdown"))
        }
        // 通知から開いた時はまだ計測中のため、カウントダウン画面で残り時間を確定させる
        if (appStorage().getStudyStatus() == Status.RUN.name) {
            val intent = Intent(this, TimerCountdownActivity::class.java)
            // With CLEAR_TOP, an existing countdown screen in the task is brought forward and the
            // screens above it are closed, instead of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
            return
        }
        setContentView(R.layout.activity_timer_finish)
        Study_cancelNotifications(this)

        // Whether the subject row shows depends on subjectId, not subjectText. A blank ID hides
        // the group but keeps its space, because it uses INVISIBLE.
        val record = appStorage().getTimerTopPageInfo()
        if (record.subjectId.isNotBlank()) {
            findViewById<TextView>(R.id.tv_subject).text = record.subjectText
        } else {
            findViewById<LinearLayout>(R.id.ll_subject_group).visibility = View.INVISIBLE
        }
        val tvStudyTime = findViewById<TextView>(R.id.tv_study_time)
        tvStudyTime.typeface = Typeface.createFromAsset(assets, "fonts/Oswald-Medium.ttf")
        tvStudyTime.text = Common.secondsToMS(appStorage().getStudyPassTime())

        // Sound and vibration run only for finishFlag "1"; opening the screen any other way stays
        // silent.
        if (intent.getStringExtra("finishFlag") == "1") {
            if (record.sound) {
                ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                ringtone?.play()
            }
            if (record.vibrator) {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // The pattern waits 0 ms, vibrates 500 ms, pauses 1000 ms and vibrates 500 ms
                // again; repeat index -1 plays it once.
                vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 500, 1000, 500), -1))
            }
        }

        findViewById<TextView>(R.id.tv_record_start).setOnClickListener {
            val intent = Intent(this, TimerRecordActivity::class.java)
            // "0" makes TimerRecordActivity prefill minutes from the timer's elapsed seconds and
            // reset the timer storage after a successful save.
            intent.putExtra("pageFlag", "0")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.tv_timer_close).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage("タイマーで計測した時間を破棄しますか？")
                .setCancelable(false)
                .setPositiveButton("はい") { _, _ ->
                    appStorage().setTimerTopPageInfo(TopPageInfo())
                    // Each stored timer value is zeroed and the status becomes NONE, matching the
                    // pageFlag "0" branch of TimerRecordActivity.sendStudyHistorySuccess.
                    appStorage().setStudyStartTime(0)
                    appStorage().setStudyTime(0)
                    appStorage().setStudyPassTime(0)
                    appStorage().setStudyStatus(Status.NONE.name)
                    val intent = Intent(this, TimeBottomBaseActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                }
                .setNegativeButton("キャンセル") { _, _ -> }
                .create()
                .show()
        }
    }

    override fun onDestroy() {
        // Stops the alarm if it is still ringing when the screen is destroyed.
        ringtone?.stop()
        super.onDestroy()
    }
}
