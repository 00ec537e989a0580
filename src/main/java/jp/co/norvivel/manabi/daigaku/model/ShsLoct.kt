/*
 * Holds two nullable Strings, arapm and sccde, both null by default.
 */
package jp.co.norvivel.manabi.daigaku.model

class ShsLoct { // データ構造
    var arapm: String? = null
    var sccde: String? = null
}
