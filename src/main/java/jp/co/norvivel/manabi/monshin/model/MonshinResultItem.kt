/*
 * Title/value row for a result list, marked decided by default; getItemType always returns 0, so
 * every instance shares one view type in a multi-type adapter.
 */
package jp.co.norvivel.manabi.monshin.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class MonshinResultItem : MultiItemEntity {
    var title = ""
    var value = ""
    var decidedFlg = true;

    override fun getItemType() : Int {
        return 0
    }
}
