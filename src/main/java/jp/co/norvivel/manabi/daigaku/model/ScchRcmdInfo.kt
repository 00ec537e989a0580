/*
 * Holds four nullable Strings plus web and card item arrays that start empty, never null.
 */
package jp.co.norvivel.manabi.daigaku.model

class ScchRcmdInfo { // データ構造
    var hscde: String? = null
    var hsgrd: String? = null
    var hsprf: String? = null
    var ntnldv: String? = null
    var webScch: Array<WebScchItem> = arrayOf()
    var cardScch: Array<CardScchItem> = arrayOf()
}
