package jp.co.norvivel.manabi.home.model

/**
 * 推移情報取得APIの推移情報データ
 */

class SuiiInfo {
    /**
     * 成績リスト
     */
    var seisekiList: Array<SeisekiListItem> = arrayOf()

    /**
     * ステップリスト
     */
    var stepList: Array<StepListItem> = arrayOf()
}
