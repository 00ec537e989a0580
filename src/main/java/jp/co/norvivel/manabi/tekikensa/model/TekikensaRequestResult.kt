/*
 * Pairs a context with answer data; both start as fresh default instances.
 */
package jp.co.norvivel.manabi.tekikensa.model

/**
 * 適職診断実施リクエスト結果クラス
 */
class TekikensaRequestResult {
    var context = TekikensaContext()
    var data = TekikensaData()
}
