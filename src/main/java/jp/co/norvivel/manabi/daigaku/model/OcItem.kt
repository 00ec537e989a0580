/*
 * Holds one Int and three Strings, defaulting to zero and empty.
 */
package jp.co.norvivel.manabi.daigaku.model

class OcItem { // データ構造
    var dt: Int = 0
    var en: String = ""
    var st: String = ""
    var tx: String = ""
}
