package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断データ回答クラス
 */
class TekikensaDetailItem {
    /** 回答分析ID */
    var categoryId: String = ""

    /** 回答分析数値 */
    var value: Float = 0f
}
