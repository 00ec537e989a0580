package jp.co.norvivel.manabi.tekikensa.model

/**
 * 選択項目
 */
class TekikensaSelectedItem {
    /** 発問ID */
    var questionNo: String = ""
    /** カテゴリID */
    var categoryId: String = ""
    /** 選択肢ID */
    var selectedId: String = ""
}
