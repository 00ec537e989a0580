package jp.co.norvivel.manabi.home.model

/**
 * 試験情報取得APIのHTTPリクエストクラス
 */

class postExamRequest {

    // 案内表示有無取得
    var allExamKbn: String? = null

    // 教師ID
    var tchrId: String? = null

    // 試験リスト
    var exam: Array<ExmntExamItem> = arrayOf()
}
