package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断問題アイテムクラス
 */
class TekikensaQuestionItem {
    /** 発問番号 */
    var questionNo: String = ""
    /** 発問内容 */
    var questionData: String = ""
    /** 画像ファイル名 */
    var pictUrl: String = ""
    /** カテゴリID */
    var categoryId: String = ""
}
