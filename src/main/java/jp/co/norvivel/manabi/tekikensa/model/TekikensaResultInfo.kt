/*
 * Holds the result items in an array that starts empty.
 */
package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断結果情報
 */
class TekikensaResultInfo {
    var info: Array<TekikensaResultItem> = emptyArray()
}
