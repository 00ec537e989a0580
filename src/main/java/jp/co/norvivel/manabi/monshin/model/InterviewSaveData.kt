/*
 * Save payload pairing one context with a single answer entry, each built with its defaults.
 */
package jp.co.norvivel.manabi.monshin.model

class InterviewSaveData {
    var context = InterviewContext()
    var data = InterviewData()
}
