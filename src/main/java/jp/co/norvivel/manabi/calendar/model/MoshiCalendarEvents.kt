/*
 * Builds a lookup table of calendar event kinds and answers queries about them by type key. setup
 * fills the list with nine fixed entries, each pairing a type key with a Japanese display name and
 * a color pair. setup must run before the lookups, which otherwise return an empty string. Calling
 * setup twice appends duplicates, but lookups still use the first match.
 */
package jp.co.norvivel.manabi.calendar.model

class MoshiCalendarEvents {

    /**
     * Starts empty, and within this class only setup adds entries.
     */
    var moshiCalendarEventList : MutableList<MoshiCalendarEventItem> = mutableListOf()

    fun setup(){
        // ＜出願＞出願〆日
        val color1 = MoshiCalendarEventColor("#ff5400", "#fce9e6")
        // Type keys are category-prefixed strings, and lookups compare them exactly, case
        // included.
        val moshiCalendarEventItem1 = MoshiCalendarEventItem("admissions:application", "出願〆日", color1)
        moshiCalendarEventList.add(moshiCalendarEventItem1)
        
        // ＜入試＞入試日
        val color2 = MoshiCalendarEventColor("#f4a70c", "#fcf9c2")
        val moshiCalendarEventItem2 = MoshiCalendarEventItem("admissions:examination", "入試日", color2)
        moshiCalendarEventList.add(moshiCalendarEventItem2)

        // ＜合格発表＞合格発表日
        val color3 = MoshiCalendarEventColor("#ffb2fd", "#ffe1fe")
        val moshiCalendarEventItem3 = MoshiCalendarEventItem("admissions:result_publication", "合格発表日", color3)
        moshiCalendarEventList.add(moshiCalendarEventItem3)

        // ＜入学手続き＞手続き〆日
        val color4 = MoshiCalendarEventColor("#cc1a7c", "#fbe5f2")
        val moshiCalendarEventItem4 = MoshiCalendarEventItem("admissions:decision", "手続き〆日", color4)
        moshiCalendarEventList.add(moshiCalendarEventItem4)
        
        // ＜各予定＞オープンキャンパス
        val color5 = MoshiCalendarEventColor("#00c496", "#def5ed")
        val moshiCalendarEventItem5 = MoshiCalendarEventItem("open_campus:scheduled", "オープンキャンパス", color5)
        moshiCalendarEventList.add(moshiCalendarEventItem5)
        
        // ＜各予定＞目標設定
        val color6 = MoshiCalendarEventColor("#00a2f9", "#e1f2fd")
        // This entry and the three after it are built with the same color values, so they share
        // one primary color.
        val moshiCalendarEventItem6 = MoshiCalendarEventItem("moshi:goal_setting", "目標設定", color6)
        moshiCalendarEventList.add(moshiCalendarEventItem6)
        
        // ＜各予定＞自己採点
        val color7 = MoshiCalendarEventColor("#00a2f9", "#e1f2fd")
        val moshiCalendarEventItem7 = MoshiCalendarEventItem("moshi:self_marking", "自己採点", color7)
        moshiCalendarEventList.add(moshiCalendarEventItem7)

        // ＜各予定＞成績公開
        val color8 = MoshiCalendarEventColor("#00a2f9", "#e1f2fd")
        val moshiCalendarEventItem8 = MoshiCalendarEventItem("moshi:result_publication", "成績公開", color8)
        moshiCalendarEventList.add(moshiCalendarEventItem8)

        // ＜各予定＞実施日
        val color9 = MoshiCalendarEventColor("#00a2f9", "#e1f2fd")
        val moshiCalendarEventItem9 = MoshiCalendarEventItem("moshi:enforcement_day", "実施日", color9)
        moshiCalendarEventList.add(moshiCalendarEventItem9)
    }

    fun getPrimaryColorFromType(type: String): String {
        // Scans the whole list, and when a type appears more than once the earliest added entry
        // wins.
        val list = moshiCalendarEventList.filter { it.type == type }
        return list.let {
            if (it.isNotEmpty()) {
                // Entries added by setup always have a color, because the constructor takes a
                // non-null one.
                it[0].color!!.primary
            } else {
                ""
            }
        }
    }

    fun getEventNameFromType(type: String): String {
        // Works like the color lookup, returning the first match's name or an empty string, e.g.
        // "admissions:examination" gives "入試日".
        val list = moshiCalendarEventList.filter { it.type == type }
        return list.let {
            if (it.isNotEmpty()) {
                it[0].name
            } else {
                ""
            }
        }
    }
}
