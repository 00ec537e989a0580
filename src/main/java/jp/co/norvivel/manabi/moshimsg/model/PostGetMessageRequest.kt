/*
 * Mutable request body for getting messages by POST, where every parameter is a string that starts
 * empty and is sent as-is unless set.
 */
package jp.co.norvivel.manabi.moshimsg.model

/** Post パラメータ **/
class PostGetMessageRequest {

    /** デジタルID */
    var dgtlID: String = ""
    /** 分析区分 */
    var anaCls: String = ""
    /** 高校側分析区分 */
    var tcrhAnaCls: String = ""
    /** 大学側分析区分 */
    var univAnaCls: String = ""
    var bnsAnaCls: String = ""
    /** 出力式区分 */
    var outputMode: String = ""
    var columnCls: String = ""
    /** アナリティクスID */
    var anaId: String = ""

}
