/*
 * Groups the display strings for one notification page, including position and alarm request id,
 * all defaulting empty.
 */
package jp.co.norvivel.manabi.calendar.model

//カレンダー＿通知ページ情報
public class CalendarPushPageInfo {
    //カレンダー日付文字列
    public var calendarDateStr: String = ""
    //通知名
    public var pushNm: String = ""
    //通知日付文字列
    public var pushDateStr: String = ""
    //通知時間文字表示
    public var pushTimeStr: String = ""
    //通知内容
    public var pushContent: String = ""
    public var position: String = ""

    public var alarmRequestId: String = ""
}
