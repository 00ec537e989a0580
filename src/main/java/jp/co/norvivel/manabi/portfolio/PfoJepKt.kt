/*
 * Fills the shared detailBuilders map through a small builder DSL. JepCategory sets the current
 * category while its block runs, and each Jep* call inside the block appends one label and key
 * entry to that category's list. Outside a block, the current category is the empty string.
 */
package jp.co.norvivel.manabi.portfolio

import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

private var curCategory: String = ""

fun JepCategory(categoryNo: String, detail: () -> Unit) {
    curCategory = categoryNo
    detail()
    curCategory = ""
}
/**
 * Creates the category's list on first use so the adds below have a list to append to.
 */
private fun ensureCate() {
    if (pfoContext().detailBuilders[curCategory] == null) {
        pfoContext().detailBuilders[curCategory] = mutableListOf()
    }
}
fun JepDetail(name: String, key: String, suffix: String = "")  {
    ensureCate()
    pfoContext().detailBuilders[curCategory]?.add(DetailItemValue(name, key, false, suffix))
}
fun JepDetailCallback(name: String, key: String, callback: (key: String, event: PfoJepEventInfo) -> String?)  {
    ensureCate()
    pfoContext().detailBuilders[curCategory]?.add(DetailItemCallback(name, key, false, callback))
}
fun JepDetailHtml(label: String, key: String, suffix: String = "")  {
    ensureCate()
    pfoContext().detailBuilders[curCategory]?.add(DetailItemValue(label, key, true, suffix))
}
fun JepDetailCallbackHtml(label: String, key: String, callback: (key: String, event: PfoJepEventInfo) -> String?)  {
    ensureCate()
    pfoContext().detailBuilders[curCategory]?.add(DetailItemCallback(label, key, true, callback))
}
