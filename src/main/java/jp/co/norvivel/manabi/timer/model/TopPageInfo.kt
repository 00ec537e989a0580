/*
 * Holds top-screen settings; hours and minutes are strings defaulting to "0".
 */
package jp.co.norvivel.manabi.timer.model

class TopPageInfo {
    var fragemntFlg = 0

    var sound = false

    var vibrator = false

    var subjectId = ""

    var subjectText = ""

    var hours = "0"

    var minutes = "0"
}
