/*
 * Mutable request context with defaults: device type "app", registration type empty, finalize
 * false.
 */
package jp.co.norvivel.manabi.monshin.model

class InterviewContext {
    var deviceType = "app"
    var registrationType = ""
    var finalize = false
}
