/*
 * Holds an event's link, category and detail text, each defaulting empty.
 */
package jp.co.norvivel.manabi.calendar.model

//イベント情報
public class EventNmInfo {
    public var url = ""
    public var infoCategory = ""
    public var detail = ""
}
