/*
 * Pairs a status string with a OneShotSearchResult created up front.
 */
package jp.co.norvivel.manabi.home.model

class OneShotSearchInfo {
    var status: String = ""
    var result = OneShotSearchResult()
}
