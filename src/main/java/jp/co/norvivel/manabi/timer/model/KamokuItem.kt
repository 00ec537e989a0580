/*
 * Holds one subject entry's identifier and display text, both empty by default.
 */
package jp.co.norvivel.manabi.timer.model

/**
 * 科目
 */
class KamokuItem {
    var id = ""
    var text = ""
}
