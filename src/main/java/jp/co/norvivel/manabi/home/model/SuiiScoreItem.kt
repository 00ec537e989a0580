package jp.co.norvivel.manabi.home.model

/**
 * 得点リスト
 * ※学力推移情報（，）1学力推移情報（偏差値／全国の合格ライン）の施行回情報、学力推移情報（年間推移／全国の合格ライン）の施行回情報
 */

class SuiiScoreItem {

    /**
     * 試験種別コード
     */
    var kmkType: Int = 0

    /**
     * 試験科目コース名
     */
    var kmkCrsName: String = ""

    /**
     * 処理結果（得点）
     */
    var gsz: String = ""

    /**
     * 試験科目コースコード
     */
    var kmkCrsCd: String = ""

    /**
     * 教科
     */
    var kyoka: Int = 0

    /**
     * 偏差値前回取得日
     */
    var gtz: String? = null
}
