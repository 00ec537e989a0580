/*
 * Builds the Japanese text shown for portfolio events: a one-line title per event or
 * basic-information record, a link-status line per event or bulk link, and a detail block of bold
 * labels over values. Titles and statuses are looked up in tables keyed by category number and
 * link status. Category H001 lays out its detail block inline. Every other category reads its
 * label and key list from the shared detailBuilders map, which initDetailBuilders has to fill
 * before detail is called, or those blocks come back empty.
 */
package jp.co.norvivel.manabi.portfolio

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.core.text.HtmlCompat
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.jep.JepCommon
import jp.co.norvivel.manabi.portfolio.jep.jepCategoryLabel
import jp.co.norvivel.manabi.portfolio.jep.jepDisplayItem
import jp.co.norvivel.manabi.portfolio.jep.jepExpirationDatePresence
import jp.co.norvivel.manabi.portfolio.jep.jepStatus
import jp.co.norvivel.manabi.portfolio.model.PfoJepBulkLinkInfo
import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object PfoJep {
    /**
     * JepCommon.initBuilders runs only while the map is empty, so calling this again after the map
     * is filled does nothing.
     */
    fun initDetailBuilders() {
        if (pfoContext().detailBuilders.isEmpty()) {
            JepCommon.initBuilders()
        }
    }

    /**
     * A positive eventNo marks an added event record and yields an "added the record" sentence.
     * Zero or negative marks a basic-information record and yields a "recorded" sentence numbered
     * with jepBasisNoDisp.
     */
    fun jepEventTitle1(item: PfoJepEventInfo): String {
        if (item.eventNo > 0) {
            val label = detailLabel(item.categoryNo, item.details)

            val categoryLabel = jepCategoryLabel[item.categoryNo] ?: ""
            when (item.categoryType) {
                "D", "E" -> {
                    // Types D and E put the sub-category label in brackets first, giving
                    // ［sub-category］category「label」.
                    return "［${jepCategoryLabel[item.subCategoryType()] ?: ""}］${categoryLabel}「${label}」の記録を追加しました。"
                }
                "G" -> {
                    return "「${item.detail("honors_name")}」の記録を追加しました。"
                }
                "H" -> {
                    // Type "others" shows the free-text approval name. Any other type shows the
                    // resolved __official_approval_id value.
                    return if (item.detail("type") == "others") {
                        "「${item.detail("official_approval_name")}」の記録を追加しました。"
                    } else {
                        "「${item.detail("__official_approval_id")}」の記録を追加しました。"
                    }
                }
                else -> return "${categoryLabel}「${label}」の記録を追加しました。"
            }
        }
        else {
            // The label field depends on the category type. For E it depends on the category
            // number, and E400/E500 use the category's own label instead of a detail field.
            // Unmatched cases give a blank label.
            val label = when (item.categoryType) {
                "A" -> item.detail("research_theme")
                "B" -> item.detail("group_name")
                "D" -> item.detail("club_name")
                "E" -> {
                    when (item.categoryNo) {
                        "E100", "E200", "E300" -> item.detail("__activity_category")
                        "E400", "E500" -> jepCategoryLabel[item.categoryNo] ?: ""
                        else -> ""
                    }
                }
                else -> ""
            }.trim()

            // There are three layouts. D and E100, E200 and E300 bracket the category label before
            // the quoted label. E400/E500 bracket the label itself, which is already the category
            // label, with no quotes. All others quote the label only.
            if (item.categoryType == "D" || item.categoryNo == "E100" || item.categoryNo == "E200" || item.categoryNo == "E300") {
                return "［${jepCategoryLabel[item.categoryNo] ?: ""}］基本情報${item.jepBasisNoDisp}「${label}」を記録しました。"
            }
            else if (item.categoryNo == "E400" || item.categoryNo == "E500") {
                return "［${label}］基本情報${item.jepBasisNoDisp}を記録しました。"
            }
            else {
                return "基本情報${item.jepBasisNoDisp}「${label}」を記録しました。"
            }
        }
    }

    /**
     * Without link info this returns "". Otherwise the status is looked up in the event table or
     * the basis table, chosen by eventNo.
     */
    fun jepEventTitle2(item: PfoJepEventInfo): String {
        if (item.jepLinkInfo == null) { return "" }
        val linkInfo = item.jepLinkInfo!!
        var status = linkInfo.jepLinkStatus
        val key = if (item.eventNo > 0) "jepEventLinkInfo" else "jepBasisLinkInfo"
        // Status 9 is refined from the response. A 403 whose first error reason is "locked"
        // becomes "locked". For events only, a 400 whose first achievement_data_id error is
        // "required.achievement_id" becomes "required".
        if (status == "9") {
            if (linkInfo.jepLinkResponse?.status == "403" && item.jepLinkInfo?.jepLinkResponse?.errors?.first()?.reason == "locked") {
                status = "locked"
            }
            if (item.eventNo > 0 && linkInfo.jepLinkResponse?.status == "400" && linkInfo.jepLinkResponse?.error_items?.achievement_data_id?.first()?.reason == "required.achievement_id") {
                status = "required"
            }
        }
        // An unknown status or a missing table gives an empty string.
        return jepStatus[key]?.get(status) ?: ""
    }

    /**
     * Status 1 fills the template with the total count first and the done count second, so counts
     * 10 and 4 call format(template, 10, 4). The result is parsed as HTML, so templates may carry
     * markup.
     */
    fun bulkTitle(item: PfoJepBulkLinkInfo): Spanned {
        val template = jepStatus["jepBulkLinkInfo"]?.get(item.jepLinkStatus) ?: ""
        var title = when (item.jepLinkStatus) {
            "1" -> String.format(template, item.jepLinkAllCount, item.jepLinkDoneCount)
            "9" -> {
                // Uses the same locked check as jepEventTitle2, but reads the message from the
                // bulk table.
                if (item.jepLinkResponse?.status == "403" && item.jepLinkResponse?.errors?.first()?.reason == "locked") {
                    jepStatus["jepBulkLinkInfo"]?.get("locked") ?: ""
                } else {
                    template
                }
            }
            else -> template
        }
        return HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    /**
     * Picks the detail value used as the event label. For the listed D and E categories, a rank of
     * "その他" or a post code equal to that category's own code switches to the free-text field. For
     * example, D105 with post_name P714 returns post_name_text, while any other code returns
     * __post_name. Other categories look up their display key in jepDisplayItem. The result is
     * trimmed, and a missing value becomes "".
     */
    fun detailLabel(categoryNo: String, details: Map<String, String>): String {
        val label = when (categoryNo) {
            "D103" -> when (details["__technical_rank"]) {
                "その他" -> details["step_order_text"]
                else -> details["__technical_rank"]
            }
            "D105" -> when (details["post_name"]) {
                "P714" -> details["post_name_text"]
                else -> details["__post_name"]
            }
            "D203" -> when (details["__technical_rank"]) {
                "その他" -> details["step_order_text"]
                else -> details["__technical_rank"]
            }
            "D206" -> when (details["post_name"]) {
                "P690" -> details["post_name_text"]
                else -> details["__post_name"]
            }
            "D305" -> when (details["post_name"]) {
                "P694" -> details["post_name_text"]
                else -> details["__post_name"]
            }
            "D402" -> when (details["post_name"]) {
                "P698" -> details["post_name_text"]
                else -> details["__post_name"]
            }
            "E103" -> when (details["__technical_rank"]) {
                "その他" -> details["step_order_text"]
                else -> details["__technical_rank"]
            }
            "E105" -> when (details["post_name"]) {
                "P718" -> details["post_name_text"]
                else -> details["__post_name"]
            }
            "E203" -> when (details["__technical_rank"]) {
                "その他" -> details["step_order_text"]
                else -> details["__technical_rank"]
            }
            "E205" -> when (details["post_name"]) {
                "P702" -> details["post_name_text"]
                else -> details["__post_name"]
            }
            "E305" -> when (details["post_name"]) {
                "P706" -> details["post_name_text"]
                else -> details["__post_name"]
            }
            "E402" -> when (details["post_name"]) {
                "P710" -> details["post_name_text"]
                else -> details["__post_name"]
            }
            else -> when (val displayItem = jepDisplayItem[categoryNo]) {
                // A category with no display key gives no label.
                null -> null
                else -> details[displayItem]
            }
        }?.trim() ?: ""

        return label
    }

    /**
     * H001 has a fixed layout that depends on its type. Score reads level_score_text, rank reads
     * the resolved __level_score, and pass shows no level. Any other type reads the plain
     * official_approval_name and organization_name instead of the __ fields.
     */
    fun detail(info: PfoJepEventInfo): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        if (info.categoryNo == "H001") {
            when(info.detail("type")) {
                "score" -> {
                    addDetail("資格・検定名", info.detail("__official_approval_id"), ssb)
                    addDetail("レベル・スコア", info.detail("level_score_text"), ssb)
                    addDetail("主催団体名", info.detail("__organization_name"), ssb)
                }
                "rank" -> {
                    addDetail("資格・検定名", info.detail("__official_approval_id"), ssb)
                    addDetail("レベル・スコア", info.detail("__level_score"), ssb)
                    addDetail("主催団体名", info.detail("__organization_name"), ssb)
                }
                "pass" -> {
                    addDetail("資格・検定名", info.detail("__official_approval_id"), ssb)
                    addDetail("主催団体名", info.detail("__organization_name"), ssb)
                }
                else -> {
                    addDetail("資格・検定名", info.detail("official_approval_name"), ssb)
                    addDetail("レベル・スコア", info.detail("level_score_text"), ssb)
                    addDetail("主催団体名", info.detail("organization_name"), ssb)
                }
            }
            addDetail("取得日", info.detail("acquisition_day"), ssb)
            // When expiration_date_presence is "1", the date itself is shown. Other values are
            // mapped through jepExpirationDatePresence, falling back to "無" when the value is not
            // in that map.
            if (info.detail("expiration_date_presence") == "1") {
                addDetail("有効期限", info.detail("expiration_date"), ssb)
            } else {
                addDetail("有効期限", jepExpirationDatePresence[info.detail("expiration_date_presence")] ?: "無", ssb)
            }
            addDetail("ふりかえり", info.detail("reflection"), ssb)
        }
        else {
            // Entries follow the registered list in order. A category with no list yields an empty
            // builder.
            pfoContext().detailBuilders[info.categoryNo]?.let { list ->
                list.forEach { item ->
                    val value = info.detail(item.key)
                    when (item) {
                        is DetailItemValue -> {
                            // An empty value keeps the label but drops the suffix, so a unit is
                            // not shown without a value.
                            if (value.isEmpty()) {
                                addDetail(item.label, "", ssb)
                            }
                            else {
                                addDetail(item.label, value + item.suffix, ssb, item.html)
                            }
                        }
                        is DetailItemCallback -> addDetail(item.label, item.callback(value, info) ?: "", ssb, item.html)
                    }
                }
            }
        }
        return ssb
    }

    /**
     * Appends the bold title and a newline, prefixed by a newline when the buffer already has
     * text. Non-empty content adds the content and another newline. Either way, the next entry
     * starts after a blank line.
     */
    fun addDetail(title: String, content: String, buf: SpannableStringBuilder, html: Boolean = false) {
        if (buf.isNotEmpty()) { buf.append("\n") }

        buf.append(HtmlCompat.fromHtml("<b>${title}</b>", HtmlCompat.FROM_HTML_MODE_COMPACT))
        if (content.isEmpty()) {
            buf.append("\n")
        } else {
            buf.append("\n")
            // HTML content is parsed and drawn at 90% size. The span covers only the appended
            // content.
            if (html) { buf.append(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT), RelativeSizeSpan(0.9f), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            else { buf.append(content) }
            buf.append("\n")
        }
    }
}
