/*
 * Describes one search result record with its snippet, file metadata, link and attributes, and
 * implements MultiItemEntity so a multi-type list adapter can pick a layout from getItemType.
 */
package jp.co.norvivel.manabi.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity

open class SearchRecordResultItem : MultiItemEntity {

    var seq = ""
    var snippet: SnippetItem = SnippetItem()
    var id = ""
    var filetype = ""
    var path = ""
    var thumbnail = ""
    var domain = ""
    var link = ""
    var attributes: Array<String> = arrayOf()
    var filesize = ""
    var title = ""
    var display_text1 = ""

    var itemType: SearchItemType = SearchItemType.All
    /**
     * Maps each enum constant to its own value, so a Job item reports 4; adapters key view types
     * on this number.
     */
    override fun getItemType(): Int {
        return when (itemType) {
            SearchItemType.All -> SearchItemType.All.value
            SearchItemType.Univ -> SearchItemType.Univ.value
            SearchItemType.Senmon -> SearchItemType.Senmon.value
            SearchItemType.Learning -> SearchItemType.Learning.value
            SearchItemType.Job -> SearchItemType.Job.value
            SearchItemType.Manaplus -> SearchItemType.Manaplus.value
        }
    }
}
