package jp.co.norvivel.manabi.portfolio.model

/**
 * レスポンス基底クラス
 */
open class PfoBaseResponse {
    /** IFレスポンスヘッダ */
    var header: PfoRecordResponseHeader? = null
}
