package jp.co.norvivel.manabi.home.model

/**
 * Same shape as RdCtlHeader. Dates stay as yyyyMMddHHmmss strings.
 */
class ScchHeader {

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
     * Per the ScchResponse sample, 0 means normal and -1 means abnormal.
     */
    var resultCode: Int = 0
    var callDate: String = ""
    var responseDate: String = ""
}
