/*
 * Fills each pfo_search_school_cell row with the label of its DaigakuSuggestItem.
 */
package jp.co.norvivel.manabi.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.daigaku.model.DaigakuSuggestItem

class HomeSearchFragmentSuggestAdapter : BaseQuickAdapter<DaigakuSuggestItem, BaseViewHolder>(R.layout.pfo_search_school_cell) {
    override fun convert(helper: BaseViewHolder, item: DaigakuSuggestItem?) {
        // If the item is null, a null label goes to setText unchanged.
        helper.setText(R.id.name, item?.label)
    }
}
