/*
 * Describes one schedule event as mutable fields with empty or false defaults; the nested
 * EventNmInfo and UnivInfoItem are created with each instance, so they are never null.
 */
package jp.co.norvivel.manabi.calendar.model

public class Event {
    public var eventNmLink: String = ""
    //色
    public var color: String = ""
    //説明

    public var description: String = ""
    //大学コード
    public var univCd: String = ""
    //イベント名
    public var eventNm: String = ""
    public var isOpencampusEventFlg: Boolean = false
    public var pastEvent: Boolean = false
    public var shiryoUmu: Boolean = false
    public var title: String = ""

    /**
     * start and end are plain strings, and nothing here parses them or checks that start comes
     * first.
     */
    public var start: String = ""
    public var end: String = ""
    public var eventType: String = ""
    public var remark: String = ""

    public var eventSubType: String = ""

    //イベント情報
    public var eventNmInfo: EventNmInfo = EventNmInfo()

    //参加申込が可能フラグ
    public var joinFlg: String = ""

    //時間開始
    public var openTimeStart: String = ""

    //時間終了
    public var openTimeEnd: String = ""

    public var senmonInfo: UnivInfoItem = UnivInfoItem()
}
