/*
 * Shows edit_disable in place of edit on an item's top row when the item's first tag id is "1005".
 * In every other case it shows edit, including items that have no tags.
 */
package jp.co.norvivel.manabi.portfolio

import com.chad.library.adapter.base.BaseViewHolder

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.portfolio.model.PfoTimelineItem

class PfoFilterResultForReview:PfoFilterResultFragment() {
    override fun setTop(helper:BaseViewHolder, item:PfoTimelineItem){
        super.setTop(helper, item)
        if(item.tags.firstOrNull()?.tag == "1005"){
            helper.setVisible(R.id.edit, false)
            helper.setVisible(R.id.edit_disable, true)
        }else{
            helper.setVisible(R.id.edit, true)
            helper.setVisible(R.id.edit_disable, false)
        }
    }
}
