/*
 * Shows a second-count stopwatch that keeps counting while the screen is away. It does this by
 * keeping the running state in appStorage: the elapsed seconds, the moment counting last resumed
 * in epoch milliseconds, and a Status name. A Handler runnable adds one to timeValue each second
 * and re-posts itself. onStop, pause and going back write the count to storage. initStopWatch, run
 * from onResume, reads it back and rebuilds the view for RUN, PAUSE or FINISH; any other status
 * sends the user to the home screen.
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
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.FragmentType
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.timer.model.TopPageInfo

/**
 * An activity whose seconds counter lives in timeValue while it is visible and in appStorage
 * otherwise.
 */
class TimerStopWatchActivity : ManabiBaseActivity()  {
    var timeValue = 0
    val handler = Handler()
    /**
     * This is one tick: it adds a second, shows the new text if Common.secondsToMS gives one, and
     * then schedules the next tick. Calling stopTimer before startTimer drops any pending post, so
     * there is never more than one tick queued.
     */
    val runnable = Runnable {
        timeValue = timeValue + 1
        var time: String? = Common.secondsToMS(timeValue)
        if(time != null){
            this.findViewById<TextView>(R.id.tv_stopwatch).text = time
        }
        stopTimer()
        startTimer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer_stopwatch)
        initListener()
    }

    override fun onResume() {
        super.onResume()
        initStopWatch()
    }

    /**
     * While running, this saves the count and stamps now as the start time, so the next
     * initStopWatch adds the seconds spent away. For example, 90 stored and a resume 5000 ms later
     * gives 95.
     */
    override fun onStop() {
        super.onStop()
        if (appStorage().getStopWatchStatus() == Status.RUN.name){
            val nowDate = now()
            appStorage().setStopWatchStartTime(nowDate)
            appStorage().setStopWatchTime(timeValue)
            stopTimer()
        }
    }

    /**
     * Sets up the buttons. Pause and restart swap which control group is shown, and both read and
     * write the same three storage values as initStopWatch.
     */
    fun initListener(){
        this.findViewById<ImageView>(R.id.btn_nav_back).setOnClickListener {
            goBack()
        }

        this.findViewById<LinearLayout>(R.id.ll_pause_stopwatch).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_restart_stopwatch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_pause_stopwatch).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_record_add_group).visibility = View.VISIBLE
            // A zero start time is stored on pause; the PAUSE branch of initStopWatch shows the
            // stored seconds without reading it.
            appStorage().setStopWatchStartTime(0)
            appStorage().setStopWatchTime(timeValue)
            appStorage().setStopWatchStatus(Status.PAUSE.name)
            stopTimer()
        }

        findViewById<LinearLayout>(R.id.ll_restart_stopwatch).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_restart_stopwatch).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_pause_stopwatch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_record_add_group).visibility = View.GONE

            val nowDate = now()
            appStorage().setStopWatchStartTime(nowDate)
            // This reloads the seconds saved at pause, so counting goes on from there rather than
            // from zero.
            timeValue = appStorage().getStopWatchTime()
            appStorage().setStopWatchStatus(Status.RUN.name)

            val time = Common.secondsToMS(timeValue)
            if (time != null) {
                findViewById<TextView>(R.id.tv_stopwatch).text = time
            }
            startTimer()
        }

        this.findViewById<TextView>(R.id.btn_cancel_stopwatch).setOnClickListener {
            cancel()
        }

        // Marking FINISH before leaving means a later return to this screen shows the stored time
        // with the record controls. Nothing resumes counting.
        this.findViewById<TextView>(R.id.tv_record_start).setOnClickListener {
            appStorage().setStopWatchStatus(Status.FINISH.name)
            var intent = Intent(this, TimerRecordActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("pageFlag",  "1")
            intent.putExtra("initialTab",  1)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Rebuilds the UI from storage on every resume. In the RUN branch the text is only refreshed
     * by the first tick, one second after it is scheduled.
     */
    private fun initStopWatch(){
        initTypeface()
        val topData :TopPageInfo = appStorage().getTimerTopPageInfo()
        // The subject row is only touched when fragemntFlg is 1. It is shown with subjectText when
        // subjectId is non-blank and hidden otherwise.
        if (topData.fragemntFlg == 1) {
            if (!topData.subjectId.isBlank()) {
                findViewById<LinearLayout>(R.id.ll_subject_group).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_subject).text = topData.subjectText
            } else {
                findViewById<LinearLayout>(R.id.ll_subject_group)?.visibility = View.INVISIBLE
            }
        }

        timeValue = appStorage().getStopWatchTime()
        val startTime = appStorage().getStopWatchStartTime()
        val status = appStorage().getStopWatchStatus()
        if(status == Status.RUN.name){
            findViewById<LinearLayout>(R.id.ll_pause_stopwatch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_restart_stopwatch).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_record_add_group).visibility = View.GONE
            // add the seconds elapsed while the screen was away
            timeValue = ((now() - startTime)/1000 + timeValue).toInt()
            startTimer()
        }else if(status == Status.PAUSE.name){
            findViewById<LinearLayout>(R.id.ll_pause_stopwatch).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_restart_stopwatch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_record_add_group).visibility = View.VISIBLE
            val time = Common.secondsToMS(timeValue)
            if(time != null){
                this.findViewById<TextView>(R.id.tv_stopwatch).text = time
            }
        }else if(status == Status.FINISH.name){
            findViewById<LinearLayout>(R.id.ll_pause_stopwatch).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_restart_stopwatch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_record_add_group).visibility = View.VISIBLE
            // This re-reads the same stored seconds already loaded above.
            timeValue = appStorage().getStopWatchTime()
            val time = Common.secondsToMS(timeValue)
            if(time != null){
                this.findViewById<TextView>(R.id.tv_stopwatch).text = time
            }
        }else{
            var intent = Intent(this@TimerStopWatchActivity, HomeBottomBaseActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("fragmentFlag", FragmentType.APPS.name)
            startActivity(intent)
            finish()
        }
    }

    private fun initTypeface(){
        var typeFace : Typeface = Typeface.createFromAsset(assets, "fonts/Oswald-Medium.ttf")
        this.findViewById<TextView>(R.id.tv_stopwatch)?.setTypeface(typeFace)
    }

    /**
     * Schedules the next tick only while the view with id btn_pause_stopwatch is visible. When it
     * is not, the runnable stops re-posting and the count halts.
     */
    fun startTimer(){
        if(findViewById<TextView>(R.id.btn_pause_stopwatch).visibility == View.VISIBLE) {
            handler.postDelayed(runnable, 1000)
        }
    }

    private fun stopTimer() {
        handler.removeCallbacks(runnable)
    }

    /**
     * Asks for confirmation before returning to the app screen. On yes it stores the count and now
     * as the start time, the same as onStop, so counting carries on in storage.
     */
    private fun goBack() {
        val dialog = AlertDialog.Builder(this).setTitle("確認").setMessage("タイマーの計測を続けたままアプリ画面に戻りますか？")
            .setCancelable(false)
            .setPositiveButton("はい") { dialog, which ->
                val nowDate = now()
                appStorage().setStopWatchStartTime(nowDate)
                appStorage().setStopWatchTime(timeValue)
                stopTimer()
                val intent = Intent(this, HomeBottomBaseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("fragmentFlag", FragmentType.APPS.name)
                startActivity(intent)
                finish()
            }
            .setNegativeButton("キャンセル") { dialog, which ->
            }
            .create()
        dialog.show()
    }

    /**
     * Asks for confirmation, then on yes discards the measurement. It resets the top page info,
     * time, start time and status to NONE, stops ticking, and opens TimeBottomBaseActivity on tab
     * 1.
     */
    public fun cancel(){
        val dialog = AlertDialog.Builder(this).setTitle("確認").setMessage("タイマーで計測した時間を破棄しますか？")
            .setCancelable(false)
            .setPositiveButton("はい") { dialog, which ->
                appStorage().setTimerTopPageInfo(TopPageInfo())
                appStorage().setStopWatchTime(0)
                appStorage().setStopWatchStartTime(0)
                appStorage().setStopWatchStatus(Status.NONE.name)
                timeValue = 0
                stopTimer()
                val intent = Intent(this, TimeBottomBaseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("initialTab", 1)
                startActivity(intent)
            }
            .setNegativeButton("キャンセル") { dialog, which ->
            }
            .create()
        dialog.show()
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }
}
