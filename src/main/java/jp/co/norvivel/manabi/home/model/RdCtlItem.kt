/*
 * Holds one record shaped like the JSON sample below, with every field kept as a String, including
 * the twenty numbered flags. A new instance starts with an empty string in each field rather than
 * null, so it can be read before any data is assigned.
 */
package jp.co.norvivel.manabi.home.model

class RdCtlItem {

//    {
//        "schCd": "000811",
//        "year": "2015",
//        "gr": "2",
//        "tms": "1",
//        "ctlFlg1": "0",
//        "ctlFlg2": "0",
//        "ctlFlg3": "0",
//        "ctlFlg4": "0",
//        "ctlFlg5": "0",
//        "ctlFlg6": "0",
//        "ctlFlg7": "0",
//        "ctlFlg8": "0",
//        "ctlFlg9": "0",
//        "ctlFlg10": "0",
//        "ctlFlg11": "0",
//        "ctlFlg12": "0",
//        "ctlFlg13": "0",
//        "ctlFlg14": "0",
//        "ctlFlg15": "0",
//        "ctlFlg16": "0",
//        "ctlFlg17": "0",
//        "ctlFlg18": "0",
//        "ctlFlg19": "0",
//        "ctlFlg20": "0",
//        "shtOutpSetuCmplDate": "000811"
//    }

    var schCd: String = ""
    var year: String = ""
    var gr: String = ""
    var tms: String = ""
    /**
     * The flags stay text and the sample sends each one as "0". A check against zero must
     * therefore compare with the string "0", because an Int 0 never equals a String.
     */
    var ctlFlg1: String = ""
    var ctlFlg2: String = ""
    var ctlFlg3: String = ""
    var ctlFlg4: String = ""
    var ctlFlg5: String = ""
    var ctlFlg6: String = ""
    var ctlFlg7: String = ""
    var ctlFlg8: String = ""
    var ctlFlg9: String = ""
    var ctlFlg10: String = ""
    var ctlFlg11: String = ""
    var ctlFlg12: String = ""
    var ctlFlg13: String = ""
    var ctlFlg14: String = ""
    var ctlFlg15: String = ""
    var ctlFlg16: String = ""
    var ctlFlg17: String = ""
    var ctlFlg18: String = ""
    var ctlFlg19: String = ""
    var ctlFlg20: String = ""
    /**
     * This is a plain String, so no date format is checked. In the sample it carries the same
     * six-digit text as schCd.
     */
    var shtOutpSetuCmplDate: String = ""
}
