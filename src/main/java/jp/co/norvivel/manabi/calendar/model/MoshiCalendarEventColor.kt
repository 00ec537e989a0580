/*
 * Holds the primary and variant colour strings passed to the constructor.
 */
package jp.co.norvivel.manabi.calendar.model

/**
 * カレンダーイベントの色.
 */
class MoshiCalendarEventColor(primary: String, variant: String) {
    var primary = ""
    var variant = ""

    /**
     * Runs after the empty-string initializers, so the arguments replace the defaults.
     */
    init {
        this.primary = primary
        this.variant = variant
    }
}
