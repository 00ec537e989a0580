package jp.co.norvivel.manabi.home.model

/**
 * Header of an RdCtl response. The dates are raw 14-character strings in yyyyMMddHHmmss form, not
 * parsed timestamps.
 */
class RdCtlHeader {

//    {
//        "callDate" : "yyyyMMddHHmmss",
//        "resultCode": 0,
//        "errorInfo" : {
//          "code" : 200,
//          "level" : "ERROR",
//          "message" : "X0001",
//          "systemMessage" : "あああ"
//        },
//        "responseDate" : "yyyyMMddHHmmss"
//    }

    var errorInfo: ErrorInfo? = null
    /**
     * errorInfo stays null unless a value is assigned, so check it before reading code or message.
     */
    var resultCode: Int = 0
    var callDate: String = ""
    var responseDate: String = ""
}
