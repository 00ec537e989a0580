/*
 * Save status that starts unsuccessful, with empty code, message and errors.
 */
package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断結果保存ステータス
 */
class TekikensaSaveResult {
    var success = false
    var code = ""
    var message = ""
    var errors = emptyArray<String>()
}
