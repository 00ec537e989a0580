/*
 * Runs the study countdown screen. It reads the goal, the elapsed seconds, the start time and the
 * status from app storage, shows the remaining time and a circular progress bar, and ticks once a
 * second through a handler until elapsed reaches the goal. Pausing, restarting, leaving,
 * recording, cancelling and finishing each write their result back to storage, so a later onResume
 * can rebuild the screen. While the timer runs, the stored start time lets the time spent away be
 * added back. onCreate sets a default layout, which initTimerCountDown in onResume then overrides
 * according to the stored status.
 */
package jp.co.norvivel.manabi.timer

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mikhaellopez.circularprogressbar.CircularProgressBar

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.FragmentType
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.timer.model.TopPageInfo
import kotlinx.android.synthetic.main.activity_timer_countdown.*

class TimerCountdownActivity : ManabiBaseActivity() {
    // startTime holds wall-clock milliseconds when the current run began or resumed, or 0 when
    // none has. timePass and timeStudy count whole seconds: elapsed time and the goal.
    var startTime: Long = 0
    var timePass = 0
    var timeStudy = 0
    // Built on the thread that creates the activity, so ticks run on the main thread and may touch
    // views.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer_countdown)
        initView()
        initListener()
    }

    fun initView() {
        initTypeface()
        val record = appStorage().getTimerTopPageInfo()
        if (record != null) {
            // The subject and the goal text are filled only when fragemntFlg is 0; otherwise the
            // layout keeps its defaults.
            if (record.fragemntFlg == 0) {
                if (!record.subjectId.isBlank()) {
                    ll_subject_group!!.visibility = View.VISIBLE
                    tv_subject!!.text = record.subjectText
                } else {
                    ll_subject_group!!.visibility = View.INVISIBLE
                }
                // Hours and minutes are joined as stored, with no padding added.
                tv_study_time?.let { it.text =  "${record.hours}:${record.minutes}:00" }
            }
        }
        ll_timer_suspend!!.visibility = View.VISIBLE
        ll_timer_restart!!.visibility = View.GONE
        ll_record_add_group!!.visibility = View.GONE
        timer_circularProgressBar?.apply {
            this.progress = 0f
            // The maximum is the goal in seconds, so progress can be set straight from timePass;
            // for example, hours 1 and minutes 30 give 3600 + 1800 = 5400. Missing values count as
            // 0.
            this.progressMax = ((record?.hours?.toInt() ?: 0) * 3600 + (record?.minutes?.toInt() ?: 0) * 60).toFloat()
            this.roundBorder = true
            this.startAngle = 0f
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the stored state, not the fields, decides what is
        // shown.
        initTimerCountDown()
    }

    private fun initTypeface() {
        val face = Typeface.createFromAsset(assets, "fonts/Oswald-Medium.ttf")
        tv_study_time?.typeface = face
    }

    private fun initTimerCountDown() {
        timeStudy = appStorage().getStudyTime()
        startTime = appStorage().getStudyStartTime()
        timePass = appStorage().getStudyPassTime()
        val st = appStorage().getStudyStatus()
        if (st == Status.RUN.name) {
            // add the time that went by while the screen was away
            if (startTime > 0) {
                // Example: a stored pass of 600 s and a start 90 000 ms ago give 600 + 90 = 690 s.
                // Pause, record, stop and finish store a start of 0, so nothing is added after
                // them.
                timePass += ((now() - startTime) / 1000).toInt()
            }

            Study_addNextNotification(this)
            // The remaining time is goal minus elapsed; if elapsed has already reached the goal,
            // the first tick calls finishedTimer.
            tv_study_time!!.text = Common.secondsToMS(timeStudy - timePass)
            timer_circularProgressBar?.progress = timePass.toFloat()
            ll_timer_suspend!!.visibility = View.VISIBLE
            ll_timer_restart!!.visibility = View.GONE
            ll_record_add_group!!.visibility = View.INVISIBLE
            startTimer()
        } else if (st == Status.PAUSE.name) {
            timer_circularProgressBar?.progress = timePass.toFloat()
            ll_timer_suspend!!.visibility = View.GONE
            ll_timer_restart!!.visibility = View.VISIBLE
            ll_record_add_group!!.visibility = View.VISIBLE
            tv_study_time!!.text = Common.secondsToMS(timeStudy - timePass)
        } else {
            // any other status --> go back Home
            val intent = Intent(this, HomeBottomBaseActivity::class.java)
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            intent.putExtra("fragmentFlag", FragmentType.APPS.name)
            startActivity(intent)
            finish()
        }
    }

    fun initListener() {
        btn_nav_back.setOnClickListener {
            goBack()
        }
        tv_timer_cancel.setOnClickListener{
            cancel()
        }

        ll_timer_suspend.setOnClickListener {
            pause()
        }
        ll_timer_restart.setOnClickListener {
            // RUN is stored first because restart only acts when storage already says RUN.
            appStorage().setStudyStatus(Status.RUN.name)
            restart()
        }
        tv_record_start.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage("タイマーを中断し、\nこの時間で記録しますか？")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    appStorage().setStudyStartTime(0)
                    // A start of 0 stops any later catch-up, and both the pass and the goal are
                    // set to the elapsed seconds before TimerRecordActivity opens with pageFlag
                    // "0".
                    appStorage().setStudyPassTime(timePass)
                    appStorage().setStudyTime(timePass)

                    val intent = Intent(this, TimerRecordActivity::class.java)
                    intent.putExtra("pageFlag", "0")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    this.startActivity(intent)
                    this.finish()
                }
                .setNegativeButton("キャンセル") { _, _ -> }
                .create()
                .show()
        }
        tv_timer_suspend.setOnClickListener {
            pause()
        }
        tv_timer_cancel.setOnClickListener{
            cancel()
        }
    }

    fun restart() {
        if(appStorage().getStudyStatus() == Status.RUN.name) {
            // Elapsed and goal are reloaded from storage, where pause saved them, rather than
            // taken from the fields.
            timePass = appStorage().getStudyPassTime()
            timeStudy = appStorage().getStudyTime()
            ll_timer_restart!!.visibility = View.GONE
            ll_timer_suspend!!.visibility = View.VISIBLE
            ll_record_add_group!!.visibility = View.INVISIBLE
            // Stored as well, so the end alarm below is scheduled from this restart.
            startTime = now()
            appStorage().setStudyStartTime(startTime)
            startTimer()
            Study_addNextNotification(this)
        }
    }

    private fun cancel() {
        AlertDialog.Builder(this)
            .setTitle("確認")
            .setMessage("タイマーで計測した時間を破棄しますか？")
            .setCancelable(false)
            .setPositiveButton("はい") { _, _ ->
                appStorage().setTimerTopPageInfo(TopPageInfo())
                appStorage().setStudyStartTime(0)
                appStorage().setStudyTime(0)
                appStorage().setStudyPassTime(0)
                appStorage().setStudyStatus(Status.NONE.name)
                Study_cancelNotifications(this)
                stopTimer()
                val intent = Intent(this, TimeBottomBaseActivity::class.java)
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                startActivity(intent)
            }
            .setNegativeButton("キャンセル") { _, _ -> }
            .create()
            .show()
    }

    private fun goBack() {
        AlertDialog.Builder(this)
            .setTitle("確認")
            .setMessage("タイマーの計測を続けたままアプリ画面に戻りますか？")
            .setCancelable(false)
            .setPositiveButton("はい") { _, _ ->
                appStorage().setStudyStartTime(now())
                appStorage().setStudyPassTime(timePass)
                // Existing notifications are cancelled before the next one is added.
                Study_cancelNotifications(this)
                Study_addNextNotification(this)
                val intent = Intent(this, HomeBottomBaseActivity::class.java)
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                intent.putExtra("fragmentFlag", FragmentType.APPS.name)
                startActivity(intent)
                finish()
            }
            .setNegativeButton("キャンセル") { _, _ -> }
            .create()
            .show()
    }

    fun stop() {
        stopTimer()
        appStorage().setStudyStartTime(0)
        // Saves elapsed seconds and FINISH, then closes without opening another screen.
        appStorage().setStudyPassTime(timePass)
        appStorage().setStudyStatus(Status.FINISH.name)
        Study_cancelNotifications(this)
        finish()
    }

    fun finishedTimer() {
        // Reached when a tick brings elapsed up to the goal. Elapsed is also saved as the alarm
        // times value before TimerFinishActivity opens with finishFlag "1".
        startTime = 0
        appStorage().setStudyStatus(Status.FINISH.name)
        appStorage().setStudyStartTime(0)
        appStorage().setStudyPassTime(timePass)
        appStorage().setAlarmTimes(timePass)
        stopTimer()
        val intent = Intent(this, TimerFinishActivity::class.java)
        intent.putExtra("finishFlag", "1")
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        startActivity(intent)
    }

    fun startTimer() {
        // A tick is posted only while tv_timer_suspend is visible; if that view is hidden, no
        // countdown runs.
        if (tv_timer_suspend!!.visibility == View.VISIBLE) {
            handler.postDelayed(runnable, 1000)
        }
    }

    private fun stopTimer() {
        handler.removeCallbacks(runnable)
    }

    val runnable: Runnable = object : Runnable {
        override fun run() {
            // A tick that arrives after finish() does nothing and does not repost, which ends the
            // loop.
            if (isFinishing) {
                return
            }
            // Elapsed advances by one per tick, counted by handler delays rather than by the
            // clock; for example, a goal of 1500 and an elapsed count of 1499 reach 1500 here and
            // finish.
            timePass++
            if (timePass >= timeStudy) {
                finishedTimer()
            } else {
                tv_study_time!!.text = Common.secondsToMS(timeStudy - timePass)
                timer_circularProgressBar?.setProgressWithAnimation(timePass.toFloat(), 100)
                // Removing any pending callbacks before posting keeps at most one tick queued.
                stopTimer()
                startTimer()
            }
        }
    }

    private fun pause() {
        // The label is refreshed so it matches the elapsed count being saved.
        tv_study_time!!.text = Common.secondsToMS(timeStudy - timePass)
        stopTimer()
        // A start of 0 marks no running interval, so onResume in PAUSE adds no time spent away.
        appStorage().setStudyStartTime(0)
        appStorage().setStudyPassTime(timePass)
        appStorage().setStudyStatus(Status.PAUSE.name)
        Study_cancelNotifications(this)
        ll_timer_restart!!.visibility = View.VISIBLE
        ll_timer_suspend!!.visibility = View.GONE
        ll_record_add_group!!.visibility = View.VISIBLE
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }
}
