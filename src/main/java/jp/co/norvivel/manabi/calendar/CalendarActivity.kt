package jp.co.norvivel.manabi.calendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import jp.co.norvivel.manabi.calendar.model.Event
import jp.co.norvivel.manabi.calendar.model.EventNmInfo
import jp.co.norvivel.manabi.calendar.model.EventOcEntryHistListItem
import jp.co.norvivel.manabi.calendar.model.EventOcEntryHistListItemCount

/**
 * 大学コードが専門学校のものか判定する。
 */
fun isUnivCdSenmon(univCd: String): Boolean {
    if (univCd.isBlank()) return false
    val arrCd = arrayOf("7", "8", "9", "S")
    // The blank check above keeps substring(0, 1) from throwing on an empty code; only the first
    // character decides.
    return arrCd.contains(univCd.substring(0, 1))
}

/**
 * オープンキャンパスイベントをカレンダーのイベントに変換する.
 */
fun openCampusEventToCalendarEvent(openCampusEvent: EventOcEntryHistListItem): Event {
    val calendarEvent = Event() // カレンダーのイベント情報に編集

    calendarEvent.univCd = openCampusEvent.univCd
    calendarEvent.title = openCampusEvent.univName
    calendarEvent.opencampusEventFlg = true // オープンキャンパスイベントフラグを立てる

    // 開催期間の整形
    if (openCampusEvent.openStartDate.isNotBlank()) {
        // A blank date leaves start or end at the Event default instead of failing to parse.
        calendarEvent.start = formatOpencampusDate(openCampusEvent.openStartDate)
    }
    if (openCampusEvent.openEndDate.isNotBlank()) {
        calendarEvent.end = formatOpencampusDate(openCampusEvent.openEndDate)
    }

    calendarEvent.openTimeStart = openCampusEvent.openTimeStart
    calendarEvent.openTimeEnd = openCampusEvent.openTimeEnd
    calendarEvent.joinFlg = openCampusEvent.joinFlg
    calendarEvent.shiryoUmu = false
    calendarEvent.description = "オープンキャンパス"
    calendarEvent.eventSubType = "open_campus:scheduled"

    // イベントタイプ
    if (openCampusEvent.webScheduleFlg == "1") {
        // Only the exact string "1" selects 210; blank or any other value falls to 200.
        calendarEvent.eventType = "210"
    } else {
        calendarEvent.eventType = "200"
    }

    val info = EventNmInfo()
    info.url = openCampusEvent.eventURL
    info.detail = openCampusEvent.detail
    calendarEvent.eventNmInfo = info

    return calendarEvent
}

/**
 * 同じ大学のデータが存在するか判断する
 * 同一のものがある場合完全削除、カレンダーには出さない。
 * 日付も完全一致。webスケジュールも一致するものを完全削除。
 */
fun removeSameOpenCampusEvent(openCampusEventList: List<EventOcEntryHistListItem>): List<EventOcEntryHistListItem> {

    val deleteOpenCampusEventList = listOf<EventOcEntryHistListItem>().toMutableList()
    // A list of zero or one item returns an empty list.
    if (openCampusEventList.isNotEmpty() && openCampusEventList.size > 1) {

        val eventListWithCount = listOf<EventOcEntryHistListItemCount>().toMutableList()

        for (eventCalendar in openCampusEventList) {
            // 重複チェック
            val eventPre = eventListWithCount.lastOrNull()
            // Only the last group is compared, so duplicates count together only when adjacent; A,
            // B, A yields three groups.
            if (eventPre?.eventOcEntryHistListItem?.univCd == eventCalendar.univCd &&
                eventPre?.eventOcEntryHistListItem?.univName == eventCalendar.univName &&
                eventPre?.eventOcEntryHistListItem?.openStartDate == eventCalendar.openStartDate &&
                eventPre?.eventOcEntryHistListItem?.openEndDate == eventCalendar.openEndDate &&
                eventPre?.eventOcEntryHistListItem?.webScheduleFlg == eventCalendar.webScheduleFlg
            ) {
                // カウントアップ
                eventPre.count = eventPre.count + 1
                continue
            }

            val tempEvent = EventOcEntryHistListItemCount()
            tempEvent.eventOcEntryHistListItem = eventCalendar
            tempEvent.count = 1
            eventListWithCount.add(tempEvent)
        }

        // カウント数が2以上のものを除外する
        val deleteList = listOf<EventOcEntryHistListItemCount>().toMutableList()

        // Only events that appeared once are collected, so A, A, B returns [B].
        eventListWithCount.filter { it.count == 1 }.forEach {
            deleteList.add(it)
        }

        for (event in deleteList) {
            deleteOpenCampusEventList.add(event.eventOcEntryHistListItem!!)
        }
    }
    return deleteOpenCampusEventList
}

/**
 * 開始日から年度末の日付を判別して返す
 */
fun getEndDate(strStart: String): String {
    // Expects yyyy-MM-dd; shorter input throws on substring.
    var intYear = strStart.substring(0, 4)
    // もし４月以降であれば、自動的に来年度のにする
    val strMonth = strStart.substring(5, 7)
    // String comparison works because the month is zero-padded. A May start in year Y gives
    // (Y+1)-03-31; a February start gives Y-03-31.
    if (strMonth >= "04") {
        intYear =
            (intYear.toInt() + 1).toString()
    }
    return "$intYear-03-31"
}

/**
 * Web上でオープンキャンパスイベントで表示させる日付を調整する
 *
 * @param strDate 取得したyyyyMMddの日付
 * @return 置換されたStringの日付 yyyy-MM-dd
 */
fun formatOpencampusDate(strDate: String): String {
    if (strDate.isBlank()) return ""
    // Malformed input throws ParseException; the default locale and time zone are used.
    val simpleDate = SimpleDateFormat("yyyyMMdd").parse(strDate)
    return SimpleDateFormat("yyyy-MM-dd").format(simpleDate)
}

/**
 * 指定日の前日を返す（type が 1 の場合は yyyy年M月d日 形式）
 */
fun Date.getSpecifiedDayBefore(specifiedDay: String, type: Int = 0): String {
    var simpleFormat = SimpleDateFormat("yyyy-MM-dd")
    if (type == 1) {
        simpleFormat = SimpleDateFormat("yyyy年M月d日")
    }
    val c = Calendar.getInstance()
    val date = SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay)
    c.time = date
    val day = c.get(Calendar.DATE)
    // Calendar is lenient by default, so day 0 rolls back to the last day of the previous month.
    c.set(Calendar.DATE, day - 1)
    return simpleFormat.format(c.time)
}

/**
 * 指定日の翌日を返す（type が 1 の場合は yyyy年M月d日 形式）
 */
fun Date.getSpecifiedDayAfter(specifiedDay: String, type: Int = 0): String {
    var simpleFormat = SimpleDateFormat("yyyy-MM-dd")
    if (type == 1) {
        simpleFormat = SimpleDateFormat("yyyy年M月d日")
    }
    val c = Calendar.getInstance()
    val date = SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay)
    c.time = date
    val day = c.get(Calendar.DATE)
    // A day past the month end rolls into the first of the next month.
    c.set(Calendar.DATE, day + 1)
    return simpleFormat.format(c.time)
}

/**
 * 指定書式に調整
 */
fun Date.getDisplayDate(dateStr: String): String {
    // Blank input returns an empty string instead of throwing from parse.
    if (dateStr.isBlank()) return ""

    val c = Calendar.getInstance()
    val date = SimpleDateFormat("yyyy-MM-dd").parse(dateStr)
    c.time = date

    val simpleFormat = SimpleDateFormat("yyyy年M月d日")
    return simpleFormat.format(c.time)
}
