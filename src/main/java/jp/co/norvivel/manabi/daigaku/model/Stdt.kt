/*
 * Holds two nullable Strings, sexcd and yoa, both null by default.
 */
package jp.co.norvivel.manabi.daigaku.model

class Stdt { // データ構造
    var sexcd: String? = null
    var yoa: String? = null
}
