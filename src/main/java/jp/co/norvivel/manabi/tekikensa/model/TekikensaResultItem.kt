package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断結果項目
 */
class TekikensaResultItem {
    /** 結果名 */
    var resultName: String = ""
    /** 結果画像URL */
    var resultPictUrl: String = ""
    /** 適職診断結果ID */
    var resultId: String = ""
    /** 分析ID */
    var analysisId: String = ""
    /** 生徒用コメント */
    var commentStudent: String = ""
    /** 保護者用コメント */
    var commentGuardian: String = ""
    /** 適職診断-職業データクラス */
    var job: Array<TekikensaResultJob> = emptyArray()
    /** 適職診断-学ぶデータクラス */
    var study: Array<TekikensaResultStudy> = emptyArray()
}
