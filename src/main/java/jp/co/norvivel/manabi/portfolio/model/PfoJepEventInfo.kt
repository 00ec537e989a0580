/*
 * Timeline entry for one event. setup derives a one-letter categoryType from categoryNo and uses
 * it to look up a section tag, and subCategoryType then reads that type. setup must run before
 * subCategoryType, because categoryType starts empty.
 */
package jp.co.norvivel.manabi.portfolio.model

import android.text.SpannableStringBuilder
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.jep.jepAchievementType

class PfoJepEventInfo : PfoTimelineItem() {
    var eventNo: Int = 0
    var jepBasisNo: Int = 0
    var jepBasisNoDisp: Int = 0
    var jepLinkInfo: PfoJepLinkInfo? = null
    var categoryNo: String = ""
    var details: Map<String, String> = mapOf()

    var categoryType: String = ""

    /**
     * Marked transient so field-based serializers skip these display spans.
     */
    @Transient
    var linkAttriString: SpannableStringBuilder? = null

    @Transient
    var bodyAttriString: SpannableStringBuilder? = null

    override fun setup() {
        super.setup()
        // Takes the first character of categoryNo, upper-cased, so "d12" gives "D". An empty
        // categoryNo throws here.
        categoryType = categoryNo.first().uppercaseChar().toString()
        // secTitleTag is assigned only when jepAchievementType has an entry for the type;
        // otherwise it keeps its earlier value.
        jepAchievementType[categoryType]?.let {
            val tagModal = pfoContext().tagModal
            secTitleTag = tagModal?.findJepTagByName(it)
        }
    }

    override fun getItemType(): Int {
        return PfoTimelineItemType.JepEvent.value
    }

    fun subCategoryType(): String {
        if (categoryType == "D" || categoryType == "E") {
            // For D or E, categoryNo needs at least two characters: "D12" gives "D1", which
            // returns "D100". Any other type gives type plus "100", so "A" gives "A100".
            val prefix = categoryNo.substring(0, 2)
            return "${prefix}00"
        } else {
            return "${categoryType}100"
        }
    }

    fun detail(key: String): String {
        // A missing key reads as an empty string.
        return details[key] ?: ""
    }

}
