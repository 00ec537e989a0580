/*
 * Groups several HitsItem counts in an array that starts empty.
 */
package jp.co.norvivel.manabi.search.model

class SearchHits {
    var counts: Array<HitsItem> = arrayOf()

}
