/*
 * Holds one reminder as a space-separated day string, a time string and an on/off flag. The day
 * tokens drive both the display text and the sort order. For display, seven days collapse to one
 * word and longer lists wrap onto two lines. For sorting, reminders compare by time, then
 * every-day ones first, then by which day kanji each lacks.
 */
package jp.co.norvivel.manabi.timer.model

import java.io.Serializable

data class ReminderModel(
    val id: String,
    var days: String?,
    var time: String?,
    var isEnable: Boolean
) : Serializable, Comparable<ReminderModel> {

    val textDays: String
        get() {
            if (days == null) {
                return ""
            } else {
                val dataList = days?.split(" ")
                val dataSize = dataList?.size

                // Only the token count is checked, so any seven tokens count as every day.
                if (dataSize == 7) {
                    return "毎日"
                } else if (dataSize != null) {
                    // With four or more tokens, the text breaks after six characters: "月 火 水 木"
                    // gives "月 火 水" and "木". If slicing throws, the raw string is used.
                    if (dataSize > 3) {
                        try {
                            val data1 = days?.substring(0, 6)?.trim()
                            val data2 = days?.substring(6, days?.length ?: 0)?.trim()
                            return "$data1\n$data2"
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return days as String
                } else {
                    return ""
                }
            }
        }

    /**
     * Null days count as every day here and in each lacks check, so such reminders sort with
     * every-day ones.
     */
    internal val isNotEveryDay: Boolean
        get() {
            if (days == null) return false
            return days?.split(" ")?.size != 7
        }

    internal fun lacksMonday(): Boolean {
        if (days == null) return false
        return !days?.contains("月")!!
    }

    internal fun lacksTuesday(): Boolean {
        if (days == null) return false
        return !days?.contains("火")!!
    }

    internal fun lacksWednesday(): Boolean {
        if (days == null) return false
        return !days?.contains("水")!!
    }

    internal fun lacksThursday(): Boolean {
        if (days == null) return false
        return !days?.contains("木")!!
    }

    internal fun lacksFriday(): Boolean {
        if (days == null) return false
        return !days?.contains("金")!!
    }

    internal fun lacksSaturday(): Boolean {
        if (days == null) return false
        return !days?.contains("土")!!
    }

    internal fun lacksSunday(): Boolean {
        if (days == null) return false
        return !days?.contains("日")!!
    }

    fun getDaysSet(): Set<String> {
        return if (days != null) {
            val set = setOf<String>()
            // Duplicate tokens collapse into one set entry.
            return set + days?.split(" ")!!
        } else {
            setOf()
        }
    }

    /**
     * compareValuesBy puts a null time before any set time, and puts false before true in each
     * later key.
     */
    override fun compareTo(other: ReminderModel): Int {
        return compareValuesBy(
            this,
            other,
            { it.time },
            { it.isNotEveryDay },
            { it.lacksMonday() },
            { it.lacksTuesday() },
            { it.lacksWednesday() },
            { it.lacksThursday() },
            { it.lacksFriday() },
            { it.lacksSaturday() },
            { it.lacksSunday() }
        )
    }
}
