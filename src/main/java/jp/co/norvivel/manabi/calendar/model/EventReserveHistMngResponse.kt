package jp.co.norvivel.manabi.calendar.model

/**
 * イベント予約履歴取得APIレスポンス.
 */
class EventReserveHistMngResponse {
    /// ヘッダ.
    var header: EventReserveHistMngResponseHeader = EventReserveHistMngResponseHeader()
    /// イベント予約履歴.
    var eventOcEntryHistList: Array<EventOcEntryHistListItem> = emptyArray()
}
