/*
 * Holds a suggestion response's request id, token, keyword and keyword list.
 */
package jp.co.norvivel.manabi.search.model

class SearchSuggestReulstInfo {

    var request_id: String = ""
    var token: String = ""
    var keywords: Array<String> = arrayOf()
    var keyword: String = ""
}
