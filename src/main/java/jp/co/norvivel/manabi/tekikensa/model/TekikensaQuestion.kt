/*
 * Nests a TekikensaInfo under the tekikensa property, created empty on construction.
 */
package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断問題クラス
 */
class TekikensaQuestion {
    var tekikensa = TekikensaInfo()
}
