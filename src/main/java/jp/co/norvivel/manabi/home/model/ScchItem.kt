/*
 * Holds one entry shaped like the sample below, with a nested PrcexmScchItem array and an optional
 * ScchReason. Non-null text fields start as empty strings, while the nullable ones start as null.
 */
package jp.co.norvivel.manabi.home.model

class ScchItem {

    //    {
//        "univCd": "東京大学",
//        "wishRank": "1",
//        "scchCodeAlert": "1",
//        "prcexmScch": [
//            {
//                "kjNmEntexamMtdNm": "前期 定員：360名",
//                "seaMtdNmeK": "ﾏｴ",
//                "seaMtdSNmeK": "ﾏ360",
//                "seaClsNmeK": "全学科大枠（文科）",
//                "kjNmSbjtNm": "英",
//                "seaGakkaSNmeK": "ｾﾝｶﾞｸ",
//                "scchCodeAlert": "0"
//            }
//        ],
//        "updateDateDisp": "12/09",
//        "reason": {
//        }
//    }

    var univCd: String = ""
    var kjNmUnivNm: String = ""
    /**
     * Typed Int, though the sample sends wishRank as the text "1". A new instance starts at 1, not
     * 0.
     */
    var wishRank: Int = 1
    var updateDateDisp: String? = null
    /**
     * Starts as an empty array, so a fresh instance can be iterated without a null check.
     */
    var prcexmScch: Array<PrcexmScchItem> = emptyArray()
    /**
     * Stays null until set; the sample sends an empty object here.
     */
    var reason: ScchReason? = null

    var inpKbn: String? = null
    var inpYear: String? = null
    var inpTms: String? = null
    var inpGr: String? = null
    var seaUnvNmeK: String = ""
    var seaUnvSNmeK: String = ""
    var seaUnvCNmeK: String = ""
    var seaDptSNmeK: String = ""
    var seaDptCNmeK: String = ""
    var seaMtdNmeK: String? = null
    var seaMtdSNmeK: String? = null
    var seaClsNmeK: String = ""
    var seaClsSNmeK: String = ""
    var seaClsCNmeK: String = ""
    var seaPrgNmeK: String? = null
    var seaGakkaSNmeK: String = ""
    var kjNmFculNm: String = ""
    var kjNmSbjtNm: String = ""
    /**
     * Kept as text, holding "1" or "0" in the sample. Each nested prcexmScch entry carries its own
     * value for this key.
     */
    var scchCodeAlert: String = ""
    var kjNmEntexamMtdNm: String? = null
}
