package jp.co.norvivel.manabi.daigaku.model

/**
 * sd and ed are yyyyMM display bounds; rp is a 0-100 draw weight kept as text.
 */
class AdInfoItem { // データ構造
    var tt: String? = null
    var tx: String = ""
    var im: String? = null
    var ln: String? = null
    var cp: String? = null
    var cs: String = ""
    var sd: String? = null
    var ed: String? = null
    var rp: String = ""
    var uc: String = ""
}
