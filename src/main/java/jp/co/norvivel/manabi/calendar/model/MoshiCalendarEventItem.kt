/*
 * Holds one calendar event kind: a type key, a display name and a color, all set by the
 * constructor.
 */
package jp.co.norvivel.manabi.calendar.model

class MoshiCalendarEventItem {

    var type = ""

    var name = ""

    var color: MoshiCalendarEventColor? = null

    constructor(type: String, name: String, color: MoshiCalendarEventColor){
        this.type = type
        this.name = name
        this.color = color
    }
}
