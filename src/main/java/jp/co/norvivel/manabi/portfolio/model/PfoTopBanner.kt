/*
 * Holds the list of top banner entries, empty until filled.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoTopBanner {
    var banner : Array<PfoTopBannerItem> = arrayOf()
}
