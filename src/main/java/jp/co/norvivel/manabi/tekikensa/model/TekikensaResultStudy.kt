package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断結果.学ぶ
 */
class TekikensaResultStudy {
    /** 学部/学科名 */
    var studyName: String = ""
    /** 学部/学科補足 */
    var studyDescription: String = ""
    /** 外部リンクURL */
    var studyUrl: String = ""
    /** 大分類コード */
    var studyLargeCode: String = ""
    /** 小分類コード */
    var studySmallCode: String = ""
    /** CMS大分類コード */
    var studyCmsCode: String = ""
}
