package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断データクラス
 */
class TekikensaData {
    /** 適職診断結果情報ID */
    var resultId: String = ""

    /** 回答データ */
    var details: Array<TekikensaDetailItem> = emptyArray()

    /** 適職診断実施日 */
    var implementationDate: String = ""
}
