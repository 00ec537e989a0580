/*
 * Holds the inner result object: an Int status and three text fields that may be empty.
 */
package jp.co.norvivel.manabi.home.model

class ShibokoInfo {

//    "result": {
//        "status": 1,
//        "skdMh1": "2015/11/11",
//        "skdMh2": "",
//        "skdMh3": ""
//    }

    var status: Int = 0
    var skdMh1: String = ""
    var skdMh2: String = ""
    var skdMh3: String = ""
}
