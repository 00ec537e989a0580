/*
 * Base model for one portfolio timeline entry, reporting the Stdt item type to the list adapter.
 * It stores raw date strings, tags and attachments, and setup, which subclasses may override, runs
 * formatTimes to fill the display date strings and the orderTime sort key.
 */
package jp.co.norvivel.manabi.portfolio.model

import android.text.SpannableString

import com.chad.library.adapter.base.entity.MultiItemEntity

// 個別項目の共通クラス
open class PfoTimelineItem : MultiItemEntity {
    override fun getItemType(): Int {
        return PfoTimelineItemType.Stdt.value
    }

    // セクションタイトルでのタグ
    var secTitleTag: PfoTag? = null
    // 表示用タグ文字列
    @Transient
    var tagsString: SpannableString? = null
    // 登録日時
    var firstRegDateTime: String = ""
    // 登録日時
    var regDateTime: String = ""
    // 更新日時
    var updDateTime: String = ""
    // 添付
    var attachedFiles: Array<PfoAttachedFile> = arrayOf()
    // タグ
    var tags: Array<PfoTag> = arrayOf()
    // 並び順用日時
    var orderTime: Long = 0
    // 日時フォーマット
    var firstRegDateTimeFormat: String = ""
    var updDateTimeFormat: String = ""
    open fun setup() {
        formatTimes()
    }

    // セクションタイトル表示用
    var secTitleTxt: String = ""

    // 日時のフォーマットと並び順用日時の設定
    fun formatTimes() {
        // 日時フォーマット

        if (firstRegDateTime != "") {
            firstRegDateTimeFormat = pfoFormatTime(firstRegDateTime)
        }
        if (updDateTime != "") {
            updDateTimeFormat = pfoFormatTime(updDateTime)
        }

        // orderTime
        if (updDateTime != "") {
            // The update time takes priority as the sort key. With both strings empty, orderTime
            // keeps its current value, which is 0 by default. A non-numeric string makes toLong
            // throw NumberFormatException.
            orderTime = updDateTime.toLong()
        } else if (firstRegDateTime != "") {
            orderTime = firstRegDateTime.toLong()
        }
    }
}
