/*
 * Holds one study record: date, hours and minutes, material and subject with their IDs, content
 * and memo. Callers set these fields, then call setup to derive the two display strings, which
 * stay stale until setup runs again.
 */
package jp.co.norvivel.manabi.timer.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimerPageInfo {
    //--  学習記録  ----------------------------------------------------------

    // 学習日
    var recordDate: Date? = null

    // 学習日文字列
    var recordDateStr = ""

    // 学習時間(時)
    var studyHours: Int = 0

    // 学習時間(分)
    var studyMinutes: Int = 0

    // 学習時間文字列
    var studyTimes = ""


    //--  参考書  ----------------------------------------------------------
    // 教材
    var studykyouzai: String = ""

    // 教材ID
    var studykyouzaiId: String = ""

    //--  教科  ----------------------------------------------------------
    // 科目
    var studyKamoku: String = ""

    // 科目ID
    var studyKamokuId: String = ""


    //-- 学習内容 ----------------------------------------------------------
    // 学習内容
    var studyContents: String = ""


    //-- メモ ----------------------------------------------------------
    // メモ
    var studyMemory: String = ""


    /**
     * If recordDate is null the date string keeps its prior value, empty at first; the time string
     * is unpadded, so 1 hour 5 minutes gives "1:5".
     */
    fun setup() {
        // 日付フォーマット
        val sdfHMmss = SimpleDateFormat("yyyy年M月d日", Locale.JAPAN)

        // 学習日付
        if (recordDate != null) {
            recordDateStr = sdfHMmss.format(recordDate)
        }

        // 時間
        studyTimes = "$studyHours:$studyMinutes"
    }
}
