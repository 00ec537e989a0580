package jp.co.norvivel.manabi.daigaku.model

/**
 * Blank strings and empty arrays mean "not set".
 */
class DaigakuQueryParams : Cloneable { // データ構造
    var q: String = ""
    var dtf: String = ""
    var dtt: String = ""
    var edf: String = ""
    var edt: String = ""
    var ef: String = ""
    var et: String = ""
    var gf: String = ""
    var gt: String = ""
    var hf: String = ""
    var ht: String = ""
    var ocf: String = ""
    var oct: String = ""
    var nk_type: String = ""
    var count: String = ""
    var sort: String = "default"
    var order: Int = 1
    var sk: Array<String> = arrayOf()
    var pc: Array<String> = arrayOf()
    var kt: Array<String> = arrayOf()
    var lc: Array<String> = arrayOf()
    var op: Array<String> = arrayOf()
    var ap: Array<String> = arrayOf()
    var nk1: Array<String> = arrayOf()
    var nk2: Array<String> = arrayOf()
    var sh: Array<String> = arrayOf()
    var st: Array<String> = arrayOf()

    /**
     * Shallow copy: the arrays are shared, so callers replace them rather than edit them in place.
     */
    public override fun clone(): DaigakuQueryParams {
        return super.clone() as DaigakuQueryParams
    }
}
