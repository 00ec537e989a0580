/*
 * Pairs a holiday's date text with its display name, both initially empty.
 */
package jp.co.norvivel.manabi.calendar.model

/**
 * 祝日データ.
 */
class Holiday {
    var date: String = ""
    var displayName: String = ""
}
