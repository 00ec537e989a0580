/*
 * Holds the calendar state as plain mutable fields: a year, a display date string, and arrays of
 * Event and UnivListItem, all starting empty or zero until assigned.
 */
package jp.co.norvivel.manabi.calendar.model

public class Calendar {

    //年

    public var currentYear: Int = 0

    //学年
    public var gr: Int = -1

    //表示日付
    public var displayDate: String = ""

    //行事スケジュールイベント
    public var events: Array<Event> = emptyArray()

    /**
     * Starts empty like events, and nothing here fills or merges the two arrays.
     */
    public var addedEvents: Array<Event> = emptyArray()

    public var duplicateUnivList: Array<UnivListItem> = emptyArray()

    //引継ぎする大学リスト

    public var successionUnivList: Array<UnivListItem> = emptyArray()

    //志望校リスト
    public var firstUnivList: Array<UnivListItem> = emptyArray()
}
