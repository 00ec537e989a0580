/*
 * One key and value pair, each an empty string by default.
 */
package jp.co.norvivel.manabi.daigaku.model

class DaigakuQueryParamItem { // データ構造
    var key: String = ""
    var value: String = ""
}
