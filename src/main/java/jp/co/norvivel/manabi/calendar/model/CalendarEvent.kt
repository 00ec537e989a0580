package jp.co.norvivel.manabi.calendar.model

//イベント
public class CalendarEvent {
    //色
    public var color: String = ""
    //説明
    public var description: String = ""
    //イベント名
    public var eventNm: String = ""
    //リンク情報
    public var eventNmLink = ""
    //イベント種類
    public var eventType: String = ""
    /**
     * Like the other fields here, this is raw text and defaults to an empty string.
     */
    public var remark: String = ""
    //開始
    public var start: String = ""
    //題目
    public var title: String = ""
    //資料有無
    public var shiryoUmu: Boolean = false
    //大学コード
    public var univCd: String = ""
}
