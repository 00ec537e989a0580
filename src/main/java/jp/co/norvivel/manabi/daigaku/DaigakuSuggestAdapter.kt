/*
 * Shows each matching suggestion as one row of the hint list, with only the item's value text in
 * the name view; a null item passes null.
 */
package jp.co.norvivel.manabi.daigaku

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.daigaku.model.DaigakuSuggestItem

class DaigakuSuggestAdapter : BaseQuickAdapter<DaigakuSuggestItem, BaseViewHolder>(R.layout.pfo_search_school_cell) {
    override fun convert(helper: BaseViewHolder, item: DaigakuSuggestItem?) {
        helper.setText(R.id.name, item?.value)
    }
}
