/*
 * Pairs a hit count string with an array of recommended items.
 */
package jp.co.norvivel.manabi.search.model

class SearchRecommendRecords {
    var hit_count = ""
    var results: Array<SearchRecommendsItem> = arrayOf()
}
