/*
 * Holds bbcUrl and adUrl, both empty rather than null by default.
 */
package jp.co.norvivel.manabi.daigaku.model

class Webapply { // データ構造
    var bbcUrl: String = ""
    var adUrl: String = ""

}
