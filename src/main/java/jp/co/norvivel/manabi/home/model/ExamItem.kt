/*
 * Plain mutable holder for one exam record with no logic of its own. Every field is a String that
 * starts empty, so the day and date values stay unparsed text that callers must parse or compare
 * themselves. A field that was never set cannot be told apart from one set to an empty string.
 */
package jp.co.norvivel.manabi.home.model

class ExamItem {
    var schCd: String = ""
    var year: String = ""
    var gr: String = ""
    var tms: String = ""
    var exmntMm: String = ""
    var raoStrtDay: String = ""
    var raoFetchDay: String = ""
    var unifacEnftDay: String = ""
    var eryPrceDay: String = ""
    var eryPrceShtShipdate: String = ""
    var eryRlsDay: String = ""
    /**
     * The three fields ending in 2 repeat the set of three above them; nothing here links or
     * checks the two sets.
     */
    var eryPrceDay2: String = ""
    var eryPrceShtShipdate2: String = ""
    var eryRlsDay2: String = ""
    var mainPrceDay: String = ""
    var mainPrceShtShpDay: String = ""
    var mainRlsDay: String = ""
    var apcFrtPrceDay: String = ""
    var apcFrtPrceShtShpDay: String = ""
    var apcFrtRlsDay: String = ""
    var apcSndPrceDay: String = ""
    var apcSndPrceShtShpDay: String = ""
    var apcSndRlsDay: String = ""
    var prcexmNm: String = ""
    var prcexmNmAbv: String = ""
    var examKbn: String = ""
    var scchSetuEnaNo: String = ""
    var firstTermStrtDate: String = ""
    var secondTermStrtDate: String = ""
    var thirdTermStrtDate: String = ""
    var fourthTermStrtDate: String = ""
    var fourthTermEndDate: String = ""
    var aimsSetuCmplDate: String = ""
    var rviewCtntRdEnaDate: String = ""
    var currentTerm: String = ""
    var raoUmu: String = ""
}
