/*
 * Runs the home screen's app tiles and a small live readout of the study timer. onViewCreated
 * wires each tile's click handler. The timer, flashcard and code-reader paths first check login,
 * and the flashcard path also checks two cookie values; when a check fails, a dialog either stops
 * the tap or offers LoginActivity. On every onResume the readout loads the countdown or stopwatch
 * state from appStorage, adds the seconds elapsed since the stored start time, and then ticks once
 * a second through one shared Handler. fragemntFlg from the stored TopPageInfo selects which mode
 * is read, shown, handed to the timer screens or reset.
 */
package jp.co.norvivel.manabi.home

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.google.zxing.integration.android.IntentIntegrator

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.ankicard.AnkicardTopActivity
import jp.co.norvivel.manabi.camera.CameraActivity
import jp.co.norvivel.manabi.timer.Status
import jp.co.norvivel.manabi.timer.Study_addNextNotification
import jp.co.norvivel.manabi.timer.Study_cancelNotifications
import jp.co.norvivel.manabi.timer.TimeBottomBaseActivity
import jp.co.norvivel.manabi.timer.TimerCountdownActivity
import jp.co.norvivel.manabi.timer.TimerFinishActivity
import jp.co.norvivel.manabi.timer.TimerStopWatchActivity
import jp.co.norvivel.manabi.timer.model.TopPageInfo

import kotlin.text.isBlank

/**
 * The displayed timer values live in plain fields. updateTimerStatus loads them from appStorage,
 * and they are written back only in timerPause, gotoTimer and finishedCountDownTimer.
 */
class HomeAppsFragment : Fragment() {
    private var tv_top_study_timer: TextView? = null
    /**
     * Countdown length and seconds already elapsed, both in seconds; the readout shows timeStudy -
     * timePass.
     */
    var timeStudy = 0
    var timePass = 0
    /**
     * Stored countdown start time in epoch milliseconds as read on resume; each countdown tick
     * writes this same value back.
     */
    var startTime: Long = 0L
    var stopwatchTime = 0

    /**
     * Handler() with no Looper binds to the creating thread's looper, so both runnables run on the
     * main thread and may update the TextView.
     */
    private val timerHandler = Handler()
    /**
     * Runs one second after each post; it adds a second, finishes once the length is reached and
     * otherwise reposts itself.
     */
    private val countdown_runnable = object : Runnable {
        override fun run() {
            appStorage().setStudyStartTime(startTime)
            timePass++

            if (timePass >= timeStudy) {
                finishedCountDownTimer()
                return
            }

            // 表示を更新する
            tv_top_study_timer?.text = formatSechondsToText(timeStudy - timePass)

            // 再度 1秒後に呼ぶ
            stopCountDownTimer()
            // removeCallbacks before postDelayed leaves exactly one queued copy of the runnable,
            // so the count cannot double up if a start was already pending.
            startCountDownTimer()
        }
    }

    private val stopwatch_runnable = object : Runnable {
        override fun run() {
            // Marks the stopwatch as running on every tick, but unlike the countdown the elapsed
            // seconds are not written to storage here.
            appStorage().setStopWatchStatus(Status.RUN.name)
            stopwatchTime++

            // 表示を更新する
            tv_top_study_timer?.text = formatSechondsToText(stopwatchTime)

            // 再度 1秒後に呼ぶ
            stopStopWatchTimer()
            startStopWatchTimer()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_top_study_timer = view.findViewById(R.id.tv_top_study_timer)

        // initListener finds its views through requireView(), so it can only run once the view
        // exists.
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // The readout is rebuilt from storage each time the screen returns, not from what the
        // fragment held before.
        updateTimerStatus()
    }

    override fun onStop() {
        super.onStop()
        // timerPause saves and stops the countdown only when its stored status is RUN; the
        // stopwatch ticker is removed next without saving its seconds.
        timerPause()
        stopStopWatchTimer()
    }

    fun initListener() {
        // Without login the tap ends with a dialog: the positive button "やめる" does nothing, and
        // the negative button "ログイン" opens LoginActivity.
        requireView().findViewById<LinearLayout>(R.id.ll_timer_group)!!.setOnClickListener {
            if (!Common.isLogin()) {
                AlertDialog.Builder(context)
                    .setTitle("確認")
                    .setMessage("「勉強タイマー」のご利用にはログインが必要です。ログインしますか？")
                    .setCancelable(false)
                    .setPositiveButton("やめる") { bag, _ ->

                    }
                    .setNegativeButton("ログイン") { bag, _ ->
                        val loginIntent = Intent(requireContext(), LoginActivity::class.java)
                        // Started through the hosting activity, so the result with request code 1
                        // reaches that activity's onActivityResult, not this fragment.
                        activity?.startActivityForResult(loginIntent, 1)
                    }
                    .create()
                    .show()
                return@setOnClickListener
            }

            // The ga-value12 cookie value is attached to the analytics event under the key sch_cd.
            val schCd = WebCookie.getCookie("ga-value12")
            GA.event("timer_open", mapOf("sch_cd" to schCd))
            gotoTimer()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_ankicard_group)!!.setOnClickListener {
            if (!Common.isLogin()) {
                AlertDialog.Builder(context)
                    .setTitle("確認")
                    .setMessage("「暗記カード」のご利用にはログインが必要です。ログインしますか？")
                    .setCancelable(false)
                    .setPositiveButton("やめる") { bag, _ ->

                    }
                    .setNegativeButton("ログイン") { bag, _ ->
                        val loginIntent = Intent(requireContext(), LoginActivity::class.java)
                        activity?.startActivityForResult(loginIntent, 1)
                    }
                    .create()
                    .show()
                return@setOnClickListener
            } else if (WebCookie.getMemberType().isBlank() || WebCookie.getCookie("digi_digiorder") != "1") {
                // A logged-in user still needs a non-blank member type and a digi_digiorder cookie
                // equal to "1"; failing either shows this notice and the tap ends.
                androidx.appcompat.app.AlertDialog.Builder(requireContext())
                        .setTitle("確認")
                        .setMessage("「暗記カード」のご利用は「進研模試 デジタルサービス」のご利用限定となっております。")
                        .setCancelable(false)
                        .setPositiveButton("閉じる") { bag, _ ->

                        }
                        .create()
                        .show()
                return@setOnClickListener
            }

            GA.event("flashcard_top_open")

            val intent = Intent(context, AnkicardTopActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_camera_group)!!.setOnClickListener {
            // The camera choice is offered before any permission or login check.
            selectCamera()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_bookmark_group)!!.setOnClickListener {
            val intent = Intent(context, BookmarkActivity::class.java)
            startActivity(intent)
        }

        // This tile is a RelativeLayout and opens SettingActivity.
        requireView().findViewById<RelativeLayout>(R.id.ll_gallery_group)!!.setOnClickListener {
            val intent = Intent(context, SettingActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.timer_status)!!.setOnClickListener {
            // Tapping the readout goes through the same login check and routing as the timer tile.
            checkTimerLogin()
        }
    }

    private fun checkTimerLogin() {
        if (Common.isLogin()) {
            val schCd = WebCookie.getCookie("ga-value12")
            GA.event("timer_open", mapOf("sch_cd" to schCd))
            gotoTimer()
        } else {
            AlertDialog.Builder(requireContext())
                    .setTitle("確認")
                    .setMessage("「勉強タイマー」のご利用にはログインが必要です。ログインしますか？")
                    .setCancelable(false)
                    .setPositiveButton("やめる") { _, _ ->

                    }
                    .setNegativeButton("ログイン") { _, _ ->
                        val loginIntent = Intent(requireContext(), LoginActivity::class.java)
                        activity?.startActivityForResult(loginIntent, 1)
                    }
                    .create()
                    .show()
        }
    }

    //勉強タイマー
    private fun gotoTimer() {
        // fragemntFlg 0 routes by countdown state and 1 by stopwatch state; any other value opens
        // nothing.
        if (appStorage().getTimerTopPageInfo().fragemntFlg == 0) {
            if (appStorage().getStudyStatus() == Status.FINISH.name) {
                val intent = Intent(context, TimerFinishActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else if (appStorage().getStudyTime() > 0) {
                // A configured countdown is handed off: ticking stops, notifications are
                // cancelled, and the elapsed seconds are stored with the current time as start. A
                // later updateTimerStatus then adds only the time since this moment.
                stopCountDownTimer()
                Study_cancelNotifications(requireContext())
                appStorage().setStudyStartTime(System.currentTimeMillis())
                appStorage().setStudyPassTime(timePass)
                
                val intent = Intent(context, TimerCountdownActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else {
                // No countdown length is stored, so the timer base screen opens instead.
                val intent = Intent(context, TimeBottomBaseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        } else if (appStorage().getTimerTopPageInfo().fragemntFlg == 1) {
            if (appStorage().getStopWatchStatus() == Status.FINISH.name) {
                // The seconds last shown here are stored before the finished stopwatch screen
                // opens.
                appStorage().setStopWatchTime(stopwatchTime)

                val intent = Intent(context, TimerStopWatchActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else {
                appStorage().getStopWatchTime()
                // A stopwatch with counted seconds is handed off like the countdown: ticking stops
                // and the count is stored with the current time as its start.
                if (stopwatchTime > 0) {
                    stopStopWatchTimer()                                                                    // 停止する
                    appStorage().setStopWatchStartTime(System.currentTimeMillis())
                    appStorage().setStopWatchTime(stopwatchTime)

                    val intent = Intent(context, TimerStopWatchActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                } else {
                    val intent = Intent(context, TimeBottomBaseActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            }
        }
    }

    private fun selectCamera() {
        GA.event("button_camera_click")

        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle(HtmlCompat.fromHtml("<b>どちらを起動しますか？</b>",
                HtmlCompat.FROM_HTML_MODE_COMPACT))

        builder.setPositiveButton("キャンセル") { dialog, which ->
        }
        val items = arrayOf<CharSequence>(
                "マナビカメラ",
                "教材ニ次元コード読み取りカメラ"
        )
        // which is the tapped item index: 0 opens the camera, and 1 the code reader, which also
        // requires login.
        builder.setItems(items) { dialog, which ->
            when (which) {
                0 -> {//マナビカメラ
                    startCamera()
                }
                1 -> {//QR利用
                    checkQRCodeLogin()
                }
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun startCamera() {
        try {
            // Without camera permission the request flow starts and this tap does not open the
            // camera.
            if (ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {                     // パーミッション確認
                // パーミッション許可されていない場合はパーミッションを取得するダイアログを表示
                requestCameraPermission()
                return
            }

            val intent = Intent(context, CameraActivity::class.java)
            startActivity(intent)
        } catch(e: Exception) {
            // Any exception from the check or the launch is only logged.
            Log.e("Camera Permission", "Exception: " + e)
        }
    }

    private fun requestCameraPermission() {
        // Runtime permission requests exist only from API 23; below that nothing is requested
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the system says to explain first, a dialog appears: OK makes the request and
            // cancel does nothing.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {                                // パーミッションが許可されていないがパーミッションダイアログを表示
                val builder = AlertDialog.Builder(context)
                builder.setTitle("確認")
                        .setMessage("カメラ機能をONにすることで「マナビカメラ」「教材ニ次元コード読み取りカメラ」等が利用可能になります。")
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1003)   // ダイアログ表示
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        }
                builder.show()
            } else {
                // The result comes back to this fragment's onRequestPermissionsResult under
                // request code 1003.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 1003)              // ダイアログ表示
            }
        }
    }

    private fun checkQRCodeLogin() {
        if (!Common.isLogin()) {
            AlertDialog.Builder(context)
                    .setTitle("確認")
                    .setMessage("「教材ニ次元コード読み取りカメラ」のご利用にはログインが必要です。ログインしますか？")
                    .setCancelable(false)
                    .setPositiveButton("やめる") { _, _ ->

                    }
                    .setNegativeButton("ログイン") { _, _ ->
                        val loginIntent = Intent(requireContext(), LoginActivity::class.java)
                        activity?.startActivityForResult(loginIntent, 1)
                    }
                    .create()
                    .show()
        } else {
            startScanQRCode()
        }
    }

    private fun startScanQRCode() {
        try {
            if (ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {                     // パーミッション確認
                // パーミッション許可されていない場合はパーミッションを取得するダイアログを表示
                requestCameraPermission()
                return
            }

            GA.event("qrcode_camera_open")
            // The scan is started from the activity, so its result returns to the activity.
            // Orientation is not locked, the beep is off, and all supported code types are
            // accepted.
            IntentIntegrator(requireActivity())
                    .setOrientationLocked(false)
                    .setBeepEnabled(false)
                    .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                    .initiateScan()
        } catch(e: Exception) {
            Log.e("QRCode Permission", "Exception: " + e)
        }
    }

    private fun updateTimerStatus() {
        val pageInfo: TopPageInfo = appStorage().getTimerTopPageInfo()
        // The readout is made visible first and hidden again below for NONE or any unknown status.
        this.requireView().findViewById<LinearLayout>(R.id.timer_status)!!.visibility = View.VISIBLE
        // カウントダウンタイマー
        if (pageInfo.fragemntFlg == 0) {
            timeStudy = appStorage().getStudyTime()
            timePass = appStorage().getStudyPassTime()
            startTime = appStorage().getStudyStartTime()
            val status = appStorage().getStudyStatus()

            if (status == Status.RUN.name) {
                // A running countdown resumes only while time remains; otherwise the text is left
                // unchanged and no ticker starts.
                if (timeStudy > 0 && timePass < timeStudy) {

                    // The stored pass time was saved at the stored start time, so the whole
                    // seconds since then are added. Example: an 1800 s length, 600 s stored and a
                    // start 120 s ago give 720 and show 0:18:00. minOf caps an overrun at the
                    // length, and the first tick then finishes.
                    if (startTime > 0) {
                        val currentTime = System.currentTimeMillis()
                        var time_range = (currentTime - startTime) / 1000
                        timePass = minOf(timePass + time_range.toInt(), timeStudy)
                    }

                    // 表示を更新
                    tv_top_study_timer?.text = formatSechondsToText(timeStudy - timePass)

                    // 通知を設定する
                    Study_addNextNotification(requireContext())

                    startCountDownTimer()
                }
            } else if (status == Status.PAUSE.name) {                                                     // 一時停止中の場合
                tv_top_study_timer?.text = formatSechondsToText(timeStudy - timePass)
            } else if (status == Status.FINISH.name) {                                                    // 学習を終了
                tv_top_study_timer?.text = "0:00:00"
            } else if (status == Status.NONE.name) {                                                      // 未設定
                this.requireView().findViewById<LinearLayout>(R.id.timer_status)!!.visibility = View.GONE
            } else {
                this.requireView().findViewById<LinearLayout>(R.id.timer_status)!!.visibility = View.GONE
            }
        }
        // ストップウォッチ
        else if (pageInfo.fragemntFlg == 1) {
            stopwatchTime = appStorage().getStopWatchTime()
            var stopwatch_startTime = appStorage().getStopWatchStartTime()
            var stopWatchStatus = appStorage().getStopWatchStatus()
            // A running stopwatch shows its stored seconds plus the whole seconds since its stored
            // start, then resumes ticking with no upper bound.
            if (stopWatchStatus == Status.RUN.name) {

                // 最後に取得した時間から経過時間を計算する
                val currentTime = System.currentTimeMillis()
                val time_range = (currentTime - stopwatch_startTime) / 1000
                stopwatchTime += time_range.toInt()

                val stopwatchTime = stopwatchTime
                tv_top_study_timer?.text = formatSechondsToText(stopwatchTime)

                // タイマーを再開
                startStopWatchTimer()
            } else if (stopWatchStatus == Status.PAUSE.name) {
                // 一時停止中のみ
                tv_top_study_timer?.text = formatSechondsToText(stopwatchTime)
            } else if (stopWatchStatus == Status.FINISH.name){
                // A finished stopwatch keeps showing its final count rather than zero.
                tv_top_study_timer?.text = formatSechondsToText(stopwatchTime)
            } else if (stopWatchStatus == Status.NONE.name) {
                this.requireView().findViewById<LinearLayout>(R.id.timer_status)!!.visibility = View.GONE
            } else {
                this.requireView().findViewById<LinearLayout>(R.id.timer_status)!!.visibility = View.GONE
            }
        }
    }

    private fun timerPause() {
        val pageInfo: TopPageInfo = appStorage().getTimerTopPageInfo()
        if (pageInfo.fragemntFlg == 0) {
            var status = appStorage().getStudyStatus()
            if (status == Status.RUN.name) {
                // Storing the current time together with the elapsed seconds lets
                // updateTimerStatus later add the time spent away.
                appStorage().setStudyStartTime(System.currentTimeMillis())
                appStorage().setStudyPassTime(timePass)

                stopCountDownTimer()                                                                    // 停止する
            }
        }
    }

    private fun startCountDownTimer() {
        // Queues only the next tick; each tick then reposts itself.
        timerHandler.postDelayed(countdown_runnable, 1000)

    }

    private fun stopCountDownTimer() {
        timerHandler.removeCallbacks(countdown_runnable)
    }

    private fun finishedCountDownTimer() {
        // Finishing stores FINISH, clears the start time, and sets both the pass time and the
        // alarm times to the full length.
        appStorage().setStudyStatus(Status.FINISH.name)
        appStorage().setStudyStartTime(0)
        appStorage().setStudyPassTime(appStorage().getStudyTime())
        appStorage().setAlarmTimes(appStorage().getStudyTime())

        tv_top_study_timer?.text = "0:00:00"

        stopCountDownTimer()
    }

    private fun startStopWatchTimer() {
        timerHandler.postDelayed(stopwatch_runnable, 1000)
    }

    private fun stopStopWatchTimer() {
        timerHandler.removeCallbacks(stopwatch_runnable)
    }

    /**
     * Resets whichever mode is active: it stops that ticker, stores a fresh TopPageInfo, and
     * zeroes the stored times with status NONE. requireView() is called first, so the view must
     * exist.
     */
    fun cancelTimer() {
        this.requireView().findViewById<LinearLayout>(R.id.timer_status)!!.visibility = View.GONE
        val pageInfo: TopPageInfo = appStorage().getTimerTopPageInfo()
        if (pageInfo.fragemntFlg == 0) {
            stopCountDownTimer()

            appStorage().setTimerTopPageInfo(TopPageInfo())
            appStorage().setStudyStartTime(0)
            appStorage().setStudyTime(0)
            appStorage().setStudyPassTime(0)
            appStorage().setStudyStatus(Status.NONE.name)

            // 通知を全てキャンセルする
            Study_cancelNotifications(requireContext())
        }
        // pageInfo was read before the reset above, so this check still sees the old flag and at
        // most one branch runs.
        if (pageInfo.fragemntFlg == 1) {
            stopStopWatchTimer()

            appStorage().setTimerTopPageInfo(TopPageInfo())

            appStorage().setStopWatchTime(0)
            appStorage().setStopWatchStartTime(0)
            appStorage().setStopWatchStatus(Status.NONE.name)
        }
    }

    /**
     * 秒数を h:mm:ss の形式に整形する
     */
    private fun formatSechondsToText(sec: Int): String {
        var sec = sec
        // Example: 3725 gives hour 1 and a remainder of 125, so minute 2 and second 5 produce
        // "1:02:05"; hours are not padded.
        var hour: Int = Math.floor((sec / 3600.0)).toInt()
        sec -= hour * 3600
        val second: Int = sec % 60
        var minute: Int = (sec / 60) % 60
        return String.format("%d:%02d:%02d", hour, minute, second)
    }
}
