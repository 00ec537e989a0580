/*
 * A labeled group of label-value sub-items, empty by default.
 */
package jp.co.norvivel.manabi.daigaku.model

class DaigakuMstItem { // データ構造
    var label: String = ""
    var items: Array<DaigakuMstSubItem> = arrayOf()
}
