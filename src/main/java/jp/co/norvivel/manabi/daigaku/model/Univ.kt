/*
 * Holds one Univ record: four Strings, four nullable Ints, three Ints, arrays of GbItem, OcItem
 * and AdInfoItem, and a Webapply.
 */
package jp.co.norvivel.manabi.daigaku.model

class Univ {
    var uc: String = ""
    var up: String = ""
    var uk: String = ""
    var un: String = ""
    var gx: Int? = null
    var gn: Int? = null
    var hx: Int? = null
    var hn: Int? = null
    var pc: Int = 0
    var pf: Int = 0
    var sk: Int = 0
    var gb: Array<GbItem> = arrayOf()
    var oc: Array<OcItem> = arrayOf()
    var webapply : Webapply = Webapply()
    var adInfo: Array<AdInfoItem> = arrayOf()

}
