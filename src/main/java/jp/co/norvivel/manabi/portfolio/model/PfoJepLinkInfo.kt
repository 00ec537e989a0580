/*
 * Holds a record's link state: the latest link response, the first and latest link times as
 * strings, and a status.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoJepLinkInfo {
    var jepLinkResponse: PfoJepLinkResponse? = null
    var jepFirstLinkDateTime: String = ""
    var jepLinkDateTime: String = ""
    var jepLinkStatus: String = ""
}
