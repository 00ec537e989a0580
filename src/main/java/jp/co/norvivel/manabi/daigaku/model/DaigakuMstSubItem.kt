/*
 * One label and value pair, both empty strings by default.
 */
package jp.co.norvivel.manabi.daigaku.model

class DaigakuMstSubItem { // データ構造
    var label: String = ""
    var value: String = ""
}
