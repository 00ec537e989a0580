/*
 * Nests a TekikensaResultInfo under the tekikensa property, created empty on construction.
 */
package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断結果クラス
 */
class TekikensaResult {
    var tekikensa =TekikensaResultInfo()
}
