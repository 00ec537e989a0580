package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断コンテキストデータクラス
 */
class TekikensaContext {
    /** 端末区分(smartphone：スマートフォン,tablet：タブレット,app：アプリ) */
    var deviceType: String  = "app"

    /** 作成完了フラグ true:完了、false:未完了 */
    var finalize: Boolean = false
}
