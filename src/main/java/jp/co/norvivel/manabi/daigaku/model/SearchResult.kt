/*
 * Holds status, count, a hasNext flag, and arrays of Univ and Ads.
 */
package jp.co.norvivel.manabi.daigaku.model

class SearchResult {
    var status: String = ""
    var count: Int = 0
    var hasNext: Boolean = false

    var result: Array<Univ> = arrayOf()
    var ad: Array<Ads> = arrayOf()
}
