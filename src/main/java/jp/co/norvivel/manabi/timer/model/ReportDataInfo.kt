/*
 * Holds a report's total value and the date string it belongs to.
 */
package jp.co.norvivel.manabi.timer.model

/**
 * リポート情報
 */
class ReportDataInfo {
    var total = 0f
    var targetDate = ""
}
