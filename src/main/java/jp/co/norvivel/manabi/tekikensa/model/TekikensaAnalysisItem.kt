package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断分析項目
 */
class TekikensaAnalysisItem {
    /** 分析ID */
    var categoryId: String = ""
    /** 集計値 */
    var categoryValue: Int = 0
}
