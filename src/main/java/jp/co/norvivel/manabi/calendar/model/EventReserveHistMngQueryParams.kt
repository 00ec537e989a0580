package jp.co.norvivel.manabi.calendar.model

/**
 * イベント予約履歴取得API QueryParams.
 */
class EventReserveHistMngQueryParams {
    /** Transfrom. */
    var transFrom = "1"

    /** 利用元 */
    var sassiId: String = ""

    /** 対象データ開始行 */
    var selectFrom: String = ""

    /** 対象データ終了行 */
    var selectTo: String = ""

    /**  ソートする項目を列挙するための配列. */
    var sortItemList: Array<String> = emptyArray()

    /** ソート対象項目. */
    var sortItem : String = ""

    /** 昇順降順フラグ. */
    var sortKbn: String = ""

}
