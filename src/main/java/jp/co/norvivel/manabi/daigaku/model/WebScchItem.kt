/*
 * Holds eleven nullable Strings, all null by default, so readers must null-check each one before
 * use.
 */
package jp.co.norvivel.manabi.daigaku.model

class WebScchItem { // データ構造
    var rank: String? = null
    var sagj: String? = null
    var sara: String? = null
    var scde: String? = null
    var sdaj: String? = null
    var seem: String? = null
    var sgbc: String? = null
    var sjud: String? = null
    var skkc: String? = null
    var skto: String? = null
    var ssch: String? = null
}
