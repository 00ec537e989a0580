/*
 * Save outcome with success flag, code, message and error list; a fresh instance reads as
 * unsuccessful.
 */
package jp.co.norvivel.manabi.monshin.model

class InterviewSaveResult {
    var success = false
    var code = ""
    var message = ""
    var errors = arrayOf<String>()
}
