package jp.co.norvivel.manabi.home.model

/**
 * 推移情報取得APIのHTTPレスポンスの基底クラス
 */

class StdtSuii {
    /**
     * ヘッダ情報
     */
    var header: SuiiHeader = SuiiHeader()

    /**
     * 推移情報
     */
    var suii: SuiiInfo = SuiiInfo()
}
