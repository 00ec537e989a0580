/*
 * Wraps one Univ for a multi-type list adapter, and every row reports the Univ item type.
 */
package jp.co.norvivel.manabi.daigaku.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class DaigakuSearchResultItem : MultiItemEntity { // データ構造
    var univ: Univ? = null

    override fun getItemType(): Int {
        return DaigakuSearchItemType.Univ.value
    }
}
