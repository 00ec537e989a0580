package jp.co.norvivel.manabi.home.model

/**
 * ステップリスト
 * ※学力推移情報（ステップ）
 */

class StepListItem {
    /**
     * 教科
     * ※学力推移（レーダーチャート／教科別）用
     */
    var kyoka: Int = 0

    /**
     * 教科コースコード
     * ※学力推移（レーダーチャート／教科別）用
     */
    var kmkCrsCd: String = ""

    /**
     * 教科コース名
     * ※学力推移（レーダーチャート／教科別）用
     */
    var kmkCrsName: String = ""

    /**
     * ステップ取得値
     */
    var storeStep: Int? = null

    /**
     * 全国ステップ取得値
     */
    var storeAllstep: Int? = null

    /**
     * 合格基準達成率
     */
    var storeStepr: Float? = null
}
