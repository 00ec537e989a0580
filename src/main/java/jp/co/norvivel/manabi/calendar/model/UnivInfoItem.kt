package jp.co.norvivel.manabi.calendar.model

/**
 * 大学情報
 */
class UnivInfoItem {

    /**
     * 大学コード
     */
    var univCode = ""

    /**
     * 大学情報カテゴリ
     */
    var univInfoCategory: String? = null

    /**
     * 新着情報
     */
    var newInfo: String? = null

    /**
     * オープンキャンパスURL
     */
    var openCampusUrl: String? = null

    /**
     * 大学情報URL
     */
    var univInfoUrl: String? = null

    /**
     * 資料コード
     */
    var shiryoCode: Array<String>? = null

    /**
     * 大学画像URL
     */
    var univImageUrl: String? = null

    /**
     * 入試情報一覧URL
     */
    var infoReportListUrl: String? = null
}
