/*
 * Holds an ad type and its AdInfoItem list, which is empty by default.
 */
package jp.co.norvivel.manabi.daigaku.model

class Ads { // データ構造
    var type: String = ""
    var items: Array<AdInfoItem> = arrayOf()
}
