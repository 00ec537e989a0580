package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断結果職業
 */
class TekikensaResultJob {
    /** 職業名 */
    var jobName: String = ""
    /** 職業補足 */
    var jobDescription: String = ""
    /** 外部リンクURL */
    var jobUrl: String = ""
    /** 分野コード */
    var jobCode: String = ""
    /** CMS分野コード */
    var jobCmsCode: String = ""
}
