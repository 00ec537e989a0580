/*
 * Groups error reasons under achievement_data_id; the array is empty by default.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoJepLinkResponseErrorItems {
    var achievement_data_id: Array<PfoJepLinkResponseError> = arrayOf()
}
