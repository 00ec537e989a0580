/*
 * Study-time record screen that edits a StudyItem plus a separate minute count. It sends the
 * result through TaskSendStudyHistory: POST for a new record, PATCH when editing, or DELETE.
 * onCreate reads the intent flags, then initData fills studyItem either from
 * appContext().timerStudyItem or from today's date and the timer storage. initListener wires each
 * field to a picker dialog, and updateView redraws every field from studyItem and studyMinutes
 * after each change. The task calls back into sendStudyHistorySuccess or sendStudyHistoryFailed,
 * which hide the wait overlay shown while sending.
 */
package jp.co.norvivel.manabi.timer

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView

import aws.model.StudyItem
import aws.model.TimerKyoukaItem

import java.util.Calendar

import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.timer.model.TopPageInfo

/**
 * 勉強時間の記録画面。新規登録と、履歴から選んだ記録の編集・削除を行う。
 * pageFlag: "0" タイマー、"1" ストップウォッチ（計測した時間を初期値にする）、"3" 履歴、なし 手入力
 * editFlag: "1" の場合は appContext().timerStudyItem を編集する
 */
class TimerRecordActivity : ManabiBaseActivity() {

    private var pageFlag: String? = null
    private var isEdit = false
    /**
     * Forwarded unchanged to TimeBottomBaseActivity when leaving; null when the intent had no Int
     * extra under that key.
     */
    private var initialTab: Int? = null

    /**
     * Loaded once in onCreate. Every kyouka, kamoku and bunya lookup uses it, so IDs missing from
     * it display as unselected.
     */
    private var kyoukaList: List<TimerKyoukaItem> = listOf()
    /**
     * The record being edited. When editing, it is a field-by-field copy, so changes never touch
     * appContext().timerStudyItem.
     */
    private var studyItem = StudyItem()
    // 勉強時間（分）
    private var studyMinutes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer_record)
        pageFlag = intent.getStringExtra("pageFlag")
        isEdit = intent.getStringExtra("editFlag") == "1"
        // as? Int yields null both for a missing extra and for one of another type.
        initialTab = intent.extras?.get("initialTab") as? Int
        kyoukaList = appStorage().getKyoukaList()
        // Order matters: initData must fill studyItem and studyMinutes before updateView reads
        // them.
        initData()
        initListener()
        updateView()
    }

    private fun initData() {
        val editItem = appContext().timerStudyItem
        if (isEdit && editItem != null) {
            // 削除時は元の記録を送るため、編集はコピーに対して行う
            studyItem = StudyItem().apply {
                targetDate = editItem.targetDate
                kyouka = editItem.kyouka
                kamoku = editItem.kamoku
                bunya = editItem.bunya
                studyTime = editItem.studyTime
                confident = editItem.confident
            }
            // A studyTime that is null or not an integer starts the time at 0 minutes.
            studyMinutes = editItem.studyTime?.toIntOrNull() ?: 0
        } else {
            val calendar = Calendar.getInstance()
            // Calendar.MONTH is 0-based, so March (2) is written as 03. The result is the
            // yyyy-MM-dd form that the date picker parses back.
            studyItem.targetDate = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
            // 履歴以外から来た場合は、トップで選んだ教科を初期値にする
            if (pageFlag != "3") {
                // Only the subject comes from the top page. The minutes below are whole minutes of
                // the stored seconds: 125 s gives 2, and anything under 60 s gives 0, which save()
                // rejects.
                studyItem.kyouka = appStorage().getTimerTopPageInfo().subjectId
            }
            // 計測した秒数を分に換算する
            studyMinutes = when (pageFlag) {
                "0" -> appStorage().getStudyPassTime() / 60
                "1" -> appStorage().getStopWatchTime() / 60
                else -> 0
            }
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.btn_nav_back).setOnClickListener {
            finish()
        }
        // 学習日
        findViewById<TextView>(R.id.tv_record_date).setOnClickListener {
            // 学習日と教科は記録を特定するため、編集では変えられない
            if (isEdit) return@setOnClickListener
            // targetDate は "yyyy-MM-dd"、DatePickerの月は0始まり
            val date = studyItem.targetDate
            // Relies on targetDate being yyyy-MM-dd, as initData and this callback write it. Fixed
            // substrings give the year, the month minus 1 for the picker, and the day.
            DatePickerDialog(this, { _, year, month, day ->
                studyItem.targetDate = String.format("%d-%02d-%02d", year, month + 1, day)
                updateView()
            }, date.substring(0, 4).toInt(), date.substring(5, 7).toInt() - 1, date.substring(8, 10).toInt()).show()
        }
        // 勉強時間
        findViewById<TextView>(R.id.tv_record_time).setOnClickListener {
            // The pickers split studyMinutes, so 135 becomes 2 h and 15 min. Hours stop at 23, so
            // the largest settable value is 23 h 59 min, or 1439 minutes.
            val view = LayoutInflater.from(this).inflate(R.layout.activity_timer_time_pickup_dialog, null)
            val hoursPicker = view.findViewById<NumberPicker>(R.id.timer_hours_picker)
            hoursPicker.minValue = 0
            hoursPicker.maxValue = 23
            hoursPicker.value = studyMinutes / 60
            val minutesPicker = view.findViewById<NumberPicker>(R.id.timer_minutes_picker)
            minutesPicker.minValue = 0
            minutesPicker.maxValue = 59
            minutesPicker.value = studyMinutes % 60
            // OK recombines the pickers into minutes, so 2 h 15 min gives 135; Cancel leaves
            // studyMinutes unchanged.
            AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("OK") { _, _ ->
                    studyMinutes = hoursPicker.value * 60 + minutesPicker.value
                    updateView()
                }
                .setNegativeButton("キャンセル") { _, _ -> }
                .create()
                .show()
        }
        // 教科を変えたら科目・分野は選び直す
        findViewById<TextView>(R.id.tv_record_kyouka).setOnClickListener {
            // The same edit lock as the date field.
            if (isEdit) return@setOnClickListener
            AlertDialog.Builder(this)
                .setItems(kyoukaList.map { it.text }.toTypedArray()) { _, which ->
                    studyItem.kyouka = kyoukaList[which].id
                    studyItem.kamoku = null
                    studyItem.bunya = null
                    updateView()
                }
                .create()
                .show()
        }
        // 科目を変えたら分野は選び直す
        findViewById<TextView>(R.id.tv_record_kamoku).setOnClickListener {
            // Does nothing until a subject found in kyoukaList is chosen.
            val kamokuList = getKyouka()?.kamoku ?: return@setOnClickListener
            AlertDialog.Builder(this)
                .setItems(kamokuList.map { it.text }.toTypedArray()) { _, which ->
                    studyItem.kamoku = kamokuList[which].id
                    studyItem.bunya = null
                    updateView()
                }
                .create()
                .show()
        }
        // 分野（複数選択、idをカンマ区切りで保持）
        findViewById<TextView>(R.id.tv_record_bunya).setOnClickListener {
            // Needs both a known subject and a kamoku within it; otherwise the tap is ignored.
            val bunyaList = getKyouka()?.kamoku?.firstOrNull { it.id == studyItem.kamoku }?.bunya
                ?: return@setOnClickListener
            val selectedIds = studyItem.bunya?.split(",") ?: listOf()
            // Pre-checks entries whose id is in the stored list, so bunya "b1,b3" checks those
            // two. The array changes in place as boxes toggle and is read only on OK.
            val checked = BooleanArray(bunyaList.size) { selectedIds.contains(bunyaList[it].id) }
            AlertDialog.Builder(this)
                .setMultiChoiceItems(bunyaList.map { it.text }.toTypedArray(), checked) { _, which, isChecked ->
                    checked[which] = isChecked
                }
                .setPositiveButton("OK") { _, _ ->
                    val ids = bunyaList.filterIndexed { index, _ -> checked[index] }.map { it.id }
                    // When nothing is checked, bunya becomes null rather than an empty string, and
                    // updateView shows an empty field.
                    studyItem.bunya = if (ids.isEmpty()) null else ids.joinToString(",")
                    updateView()
                }
                .setNegativeButton("キャンセル") { _, _ -> }
                .create()
                .show()
        }
        // 理解度（"0" 未評価、"1" よくできた、"2" できた、"3" できなかった）
        findViewById<TextView>(R.id.tv_record_confident).setOnClickListener {
            // The item index is stored as the code, so entries in timer_confident_list must stay
            // in code order.
            AlertDialog.Builder(this)
                .setItems(getConfidentArrays()) { _, which ->
                    studyItem.confident = which.toString()
                    updateView()
                }
                .create()
                .show()
        }
        findViewById<TextView>(R.id.tv_record_save).setOnClickListener {
            save()
        }
        findViewById<TextView>(R.id.tv_record_delete).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage("この記録を削除しますか？")
                .setCancelable(false)
                .setPositiveButton("削除") { _, _ ->
                    findViewById<FrameLayout>(R.id.fl_wait).visibility = View.VISIBLE
                    // Deleting sends the unedited original from appContext when one is held, since
                    // the copy in studyItem may have been changed.
                    TaskSendStudyHistory(this, appContext().timerStudyItem ?: studyItem, "DELETE").execute()
                }
                .setNegativeButton("キャンセル") { _, _ -> }
                .create()
                .show()
        }
    }

    private fun getKyouka(): TimerKyoukaItem? {
        // Returns null when kyouka is null or not in the list; save() relies on that to require a
        // subject.
        return kyoukaList.firstOrNull { it.id == studyItem.kyouka }
    }

    // 最後の項目（すべての理解度）は選択肢にしない
    private fun getConfidentArrays(): Array<String> {
        return resources.getStringArray(R.array.timer_confident_list).dropLast(1).toTypedArray()
    }

    private fun updateView() {
        val kyouka = getKyouka()
        val kamoku = kyouka?.kamoku?.firstOrNull { it.id == studyItem.kamoku }
        val bunyaIds = studyItem.bunya?.split(",") ?: listOf()
        findViewById<TextView>(R.id.tv_record_date).text = studyItem.targetDate
        // For example, 135 minutes displays as 2時間15分.
        findViewById<TextView>(R.id.tv_record_time).text = "${studyMinutes / 60}時間${studyMinutes % 60}分"
        findViewById<TextView>(R.id.tv_record_kyouka).text = kyouka?.text ?: "選択してください"
        findViewById<TextView>(R.id.tv_record_kamoku).text = kamoku?.text ?: "選択してください"
        // Selected bunya names are joined with "/" in the kamoku's list order, not in the order
        // they were chosen.
        findViewById<TextView>(R.id.tv_record_bunya).text =
            kamoku?.bunya?.filter { bunyaIds.contains(it.id) }?.joinToString("/") { it.text } ?: ""
        // A missing or non-numeric confident shows entry 0; an index beyond the shortened list
        // shows nothing.
        findViewById<TextView>(R.id.tv_record_confident).text =
            getConfidentArrays().getOrNull(studyItem.confident?.toIntOrNull() ?: 0)
        // The delete button appears only when editing.
        findViewById<TextView>(R.id.tv_record_delete).visibility = if (isEdit) View.VISIBLE else View.GONE
    }

    private fun save() {
        // The subject is checked before the time, so only the first missing field is reported.
        val message = when {
            getKyouka() == null -> "教科を選択してください。"
            studyMinutes == 0 -> "勉強時間を選択してください。"
            else -> null
        }
        if (message != null) {
            AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage(message)
                .setNegativeButton("OK") { _, _ -> }
                .create()
                .show()
            return
        }
        // studyTime is written only here, as a string of minutes, just before sending.
        studyItem.studyTime = studyMinutes.toString()
        findViewById<FrameLayout>(R.id.fl_wait).visibility = View.VISIBLE
        TaskSendStudyHistory(this, studyItem, if (isEdit) "PATCH" else "POST").execute()
    }

    /**
     * 保存・削除が完了したら計測中の記録を破棄し、履歴かタイマートップへ戻るダイアログを表示する
     */
    fun sendStudyHistorySuccess(isDelete: Boolean) {
        // Hides the overlay, then clears whatever measurement fed this record: timer state for
        // pageFlag "0", stopwatch state for "1", and nothing for history or manual entry.
        findViewById<FrameLayout>(R.id.fl_wait).visibility = View.GONE
        if (pageFlag == "0") {
            appStorage().setTimerTopPageInfo(TopPageInfo())
            appStorage().setStudyStartTime(0)
            appStorage().setStudyTime(0)
            appStorage().setStudyPassTime(0)
            appStorage().setStudyStatus(Status.NONE.name)
            Study_cancelNotifications(this)
        } else if (pageFlag == "1") {
            appStorage().setTimerTopPageInfo(TopPageInfo())
            appStorage().setStopWatchTime(0)
            appStorage().setStopWatchStartTime(0)
            appStorage().setStopWatchStatus(Status.NONE.name)
        }
        // The held edit item is cleared for every flag.
        appContext().timerStudyItem = null
        // State is reset before this check, so a finishing activity still discards the saved
        // measurement; only the dialog is skipped.
        if (isFinishing) return
        // !isDelete is true after POST or PATCH and false after DELETE.
        TimerSaveDialog.Builder(this, !isDelete)
            .setHistoryClickListener { dialog, _ ->
                dialog.dismiss()
                gotoTimerBottom(FragmentType.HISTORY)
            }
            .setTimerTopClickListener { dialog, _ ->
                dialog.dismiss()
                gotoTimerBottom(FragmentType.TOP)
            }
            .create()
            .show()
    }

    /**
     * Leaves studyItem and storage as they are, so the user can retry with the same values.
     */
    fun sendStudyHistoryFailed() {
        findViewById<FrameLayout>(R.id.fl_wait).visibility = View.GONE
        AlertDialog.Builder(this)
            .setTitle("通信エラー")
            .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
            .setPositiveButton("OK") { _, _ -> }
            .create()
            .show()
    }

    private fun gotoTimerBottom(fragmentType: FragmentType) {
        val intent = Intent(this, TimeBottomBaseActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The target fragment is passed by enum name, such as HISTORY or TOP.
        intent.putExtra("fragmentFlag", fragmentType.name)
        // initialTab is forwarded only when onCreate found an Int extra.
        initialTab?.let { intent.putExtra("initialTab", it) }
        startActivity(intent)
        finish()
    }
}
