/*
 * Groups subject entries under a parent entry's identifier and display text.
 */
package jp.co.norvivel.manabi.timer.model

/**
 * 教科
 */
class KyoukaItem {
    var id = ""
    var text = ""
    var kamoku = arrayOf<KamokuItem>()
}
