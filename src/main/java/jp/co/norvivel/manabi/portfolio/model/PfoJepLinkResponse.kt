/*
 * Carries the reply to a link request. errors holds general reasons, while error_items groups
 * reasons under achievement_data_id and may be null.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoJepLinkResponse {
    var status: String = ""
    var detailMessage: String = ""
    var message: String = ""
    var method: String = ""
    var dataId: String = ""
    var errors: Array<PfoJepLinkResponseError> = arrayOf()
    var error_items: PfoJepLinkResponseErrorItems? = null
}
