/*
 * Holds a result code and result message, both empty until set.
 */
package jp.co.norvivel.manabi.moshimsg.model

class ProcessedResultBean {

    /**結果コード*/
    var resultCode: String = ""
    /**結果メッセージ*/
    var resultMessage: String = ""
}
