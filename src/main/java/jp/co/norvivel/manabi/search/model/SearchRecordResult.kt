/*
 * Bundles search result items with their hit count and request identifier.
 */
package jp.co.norvivel.manabi.search.model

class SearchRecordResult {
    var hit_count = ""
    var results: Array<SearchRecordResultItem> = arrayOf()
    var search_request_id = ""

}
