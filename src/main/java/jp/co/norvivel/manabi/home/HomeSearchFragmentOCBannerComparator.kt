/*
 * Sorts SubBanner items by ascending displayOrder, and compareValues puts a null order first.
 */
package jp.co.norvivel.manabi.home

import aws.model.SubBanner

import kotlin.comparisons.compareValues

/**
 * OCのバナーソート
 */
class HomeSearchFragmentOCBannerComparator: Comparator<SubBanner> {
    override fun compare(banner1: SubBanner, banner2: SubBanner): Int {
        return compareValues(banner1.displayOrder,  banner2.displayOrder)
    }
}
