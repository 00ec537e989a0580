package jp.co.norvivel.manabi.calendar.model

/**
 * イベント件数とイベント詳細
 */
class EventOcEntryHistListItemCount {
    //イベント件数
    var count: Int = 0
    //イベント詳細

    var eventOcEntryHistListItem: EventOcEntryHistListItem = EventOcEntryHistListItem()
}
