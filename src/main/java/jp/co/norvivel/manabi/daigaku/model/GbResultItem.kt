/*
 * Pairs one GbItem with a string uc as a list entry of view type 0.
 */
package jp.co.norvivel.manabi.daigaku.model

import com.chad.library.adapter.base.entity.MultiItemEntity

open class GbResultItem : MultiItemEntity { // データ構造
    var gb: GbItem = GbItem()// データ構造
    var uc: String = ""
    override fun getItemType(): Int {
        return 0
    }
}
