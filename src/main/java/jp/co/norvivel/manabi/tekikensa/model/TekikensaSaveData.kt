package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断結果保存データクラス
 */
class TekikensaSaveData {
    /** 適職診断結果コンテキスト */
    var context = TekikensaContext()
    /** 適職診断結果データクラス */
    var data = TekikensaData()
}
