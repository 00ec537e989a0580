package jp.co.norvivel.manabi.home.model

/**
 * 成績情報取得APIのHTTPレスポンスの基底クラス
 */

class StdtRireki {
    /**
     * ヘッダ情報
     */

    var header: StdtRirekiHeader = StdtRirekiHeader()

    /**
     * 生徒記録情報
     */
    var rireki: Rireki = Rireki()
}
