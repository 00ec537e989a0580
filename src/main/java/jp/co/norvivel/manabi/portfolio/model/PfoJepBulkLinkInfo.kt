/*
 * Timeline item of type JepBulk that tracks a bulk JEP link job's total and done counts, status,
 * and first and last link times. Its setup shows only the last link time.
 */
package jp.co.norvivel.manabi.portfolio.model

/**
 * JEP情報一括紐付け情報
 * Jepの一括紐付け情報を保持するクラス
 */
class PfoJepBulkLinkInfo : PfoTimelineItem() {

    override fun getItemType(): Int = PfoTimelineItemType.JepBulk.value

    var jepLinkAllCount = 0  // 紐づけ処理[全体]件数
    var jepLinkDoneCount = 0 // 紐づけ処理[処理済み]件数
    var jepLinkStatus = ""      // 紐づけ処理の状態
    var jepFirstLinkDateTime = ""   // 紐づけ処理[初回]日時
    var jepLinkDateTime = ""        // 紐づけ処理[最終]日時


    var jepLinkResponse : PfoJepLinkResponse? = null

    override fun setup() {
        super.setup()

        firstRegDateTime = jepFirstLinkDateTime
        updDateTime = jepLinkDateTime

        formatTimes()

        // The formatted last-link time moves into the first-registration slot, or a single space
        // if it is empty, and the update slot is then cleared.
        if (updDateTimeFormat.length > 0) {
            firstRegDateTimeFormat = updDateTimeFormat
        } else {
            firstRegDateTimeFormat = " "
        }
        updDateTimeFormat = ""
    }


}
