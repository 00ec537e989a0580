/*
 * Pairs an ad list with a target univ position and id.
 */
package jp.co.norvivel.manabi.daigaku.model

class GA4AdInfo { // データ構造
    var targetUnivPos: Int = 0
    var targetUnidId: String = ""
    var ads: Array<AdInfoItem> = arrayOf()
}
