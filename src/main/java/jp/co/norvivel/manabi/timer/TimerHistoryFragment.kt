package jp.co.norvivel.manabi.timer

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** 対象となる日付の属する週の日付の配列を返す */
fun getWeekFromToDate(curDate: String): List<String> {
    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date = Date()
    // An unparseable curDate leaves the date at now, so the current week is returned.
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val calendar = Calendar.getInstance()
    calendar.time = date

    val weekList = ArrayList<String>()
    // Sunday becomes 7. With firstDayOfWeek Sunday (1), the list starts Monday: Wednesday (w=3)
    // moves back 2 days, Sunday back 6.
    var w = calendar.get(Calendar.DAY_OF_WEEK) -1
    if (w == 0) {
        w = 7
    }
    calendar.add(Calendar.DATE, calendar.firstDayOfWeek-w)
    weekList.add(format.format(calendar.time))
    // Six more single-day steps give seven consecutive dates.
    for(i in 1..6) {
        calendar.add(Calendar.DATE, 1)
        weekList.add(format.format(calendar.time))
    }

    return weekList
}

/** 対象となる日付の曜日を返す */
fun getWeekOfDay(curDate: String): String {
    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date = Date()
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val calendar = Calendar.getInstance()
    calendar.time = date

    var week = ""
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
    when (calendar.get(Calendar.DAY_OF_WEEK)) {
        1 -> week = "日"
        2 -> week = "月"
        3 -> week = "火"
        4 -> week = "水"
        5 -> week = "木"
        6 -> week = "金"
        7 -> week = "土"
    }
    return week
}

// 日単位
/** 対象となる日付の次の日を返す */
fun getNextDay(curDate: String): String {
    val oneDay: Long = 24 * 60 * 60 * 1000

    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date? = null
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    // An unparseable curDate leaves date null, so this throws.
    var nextDateTime = date!!.time + oneDay
    var nextDate = Date(nextDateTime)
    return SimpleDateFormat("yyyy-MM-dd").format(nextDate)
}

/** 対象となる日付の前の日を返す */
fun getPrevDay(curDate: String): String {
    val oneDay: Long = 24 * 60 * 60 * 1000

    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date? = null
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    var prevDateTime = date!!.time - oneDay
    var prevDate = Date(prevDateTime)
    return SimpleDateFormat("yyyy-MM-dd").format(prevDate)
}

// 週単位
/** 対象となる日付の次の週を返す */
fun getNextWeek(curDate: String): List<String> {
    val oneWeek: Long = 24 * 60 * 60 * 1000 * 7

    // Steps from the week's first day, then rebuilds the whole seven-day list.
    var curDate = getWeekFromToDate(curDate)[0]

    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date? = null
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    var nextDateTime = date!!.time + oneWeek
    var nextDate = Date(nextDateTime)
    return getWeekFromToDate(SimpleDateFormat("yyyy-MM-dd").format(nextDate))
}

/** 対象となる日付の前の週を返す */
fun getPrevWeek(curDate: String): List<String> {
    val oneWeek: Long = 24 * 60 * 60 * 1000 * 7

    var curDate = getWeekFromToDate(curDate)[0]

    val format = SimpleDateFormat("yyyy-MM-dd")
    var date: Date? = null
    try {
        date = format.parse(curDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    var prevDateTime = date!!.time - oneWeek
    var prevDate = Date(prevDateTime)

    return getWeekFromToDate(SimpleDateFormat("yyyy-MM-dd").format(prevDate))
}

// 月単位
/** 対象となる日付の次の月を返す */
fun getNextMonth(curMonth: String): String {
    val format = SimpleDateFormat("yyyy-MM")
    var date: Date? = null
    try {
        // Parsing reads only the yyyy-MM prefix, and the appended "-01" is ignored.
        date = format.parse(curMonth+"-01")
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val calendar = Calendar.getInstance()
    // A failed parse leaves date null, and setting the time throws.
    calendar.time = date
    // Calendar carries December over into January of the next year.
    calendar.add(Calendar.MONTH, 1)
    return format.format(calendar.time)
}

/** 対象となる日付の前の月を返す */
fun getPrevMonth(curMonth: String): String {
    val format = SimpleDateFormat("yyyy-MM")
    var date: Date? = null
    try {
        date = format.parse(curMonth+"-01")
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.add(Calendar.MONTH, -1)
    return format.format(calendar.time)
}

/**　一ヶ月分の日付を返す */
fun getMonthDayList(curDay: String):  List<String> {

    var dayList: ArrayList<String> = ArrayList<String>()
    val format = SimpleDateFormat("yyyy-MM-dd")
    val calendar = Calendar.getInstance()

    var date: Date = Date()
    try {
        // On parse failure the date stays at now.
        date = format.parse(curDay)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    calendar.setTime(date)
    val to = calendar.getTime();
    // Covers one month back up to the day before curDay. Day 15 gives the previous month's 15th
    // through this month's 14th. The month step clamps to a shorter month's last day.
    calendar.add(Calendar.MONTH, -1)
    while (calendar.time.before(to)) {
        dayList.add(format.format(calendar.time))
        calendar.add(Calendar.DATE, 1)
    }
    return dayList
}
