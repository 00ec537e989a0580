/*
 * Response wrapper whose only field is a processing result, never null.
 */
package jp.co.norvivel.manabi.moshimsg.model

class PutMsgArdRedInfResponse {

    // 処理結果
    var processedResultBean: ProcessedResultBean = ProcessedResultBean()

}
