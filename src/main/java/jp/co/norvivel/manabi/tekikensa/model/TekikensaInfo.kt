/*
 * Holds the question items in an array that starts empty.
 */
package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断情報クラス
 */
class TekikensaInfo {
    var info : Array<TekikensaQuestionItem> = emptyArray()
}
