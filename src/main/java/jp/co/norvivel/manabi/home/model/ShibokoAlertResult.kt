package jp.co.norvivel.manabi.home.model

/**
 * Two statuses: this one is a string such as "success", and result.status is an Int.
 */
class ShibokoAlertResult {

//    {
//        "status": "success",
//        "result": {
//        "status": 1,
//        "skdMh1": "2015/11/11",
//        "skdMh2": "",
//        "skdMh3": ""
//    }
//    }

    var status: String = ""
    var result: ShibokoInfo = ShibokoInfo()
}
