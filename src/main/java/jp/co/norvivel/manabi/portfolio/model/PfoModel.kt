/*
 * Inserts slashes into the first eight characters, so "12345678" gives "1234/56/78". Characters
 * past eight are dropped, and shorter input returns an empty string.
 */
package jp.co.norvivel.manabi.portfolio.model

fun pfoFormatTime(org: String): String {
    if (org.length < 8) {
        return ""
    }
    val year = org.substring(0, 4)
    val month = org.substring(4, 6)
    val day = org.substring(6, 8)
    return "$year/$month/$day"
}
