package jp.co.norvivel.manabi.home.model

/**
 * 生徒基本情報取得APIのHTTPレスポンスの基底クラス
 */

class StdtBasicInfo {
    /**
     * ヘッダ情報
     */
    var header: StdtHeader = StdtHeader()

    /**
     * 生徒基本情報
     */
    var stdt: StdtInfo = StdtInfo()
}
