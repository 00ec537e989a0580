package jp.co.norvivel.manabi.daigaku.model

/**
 * gp is 1 when the faculty has its own page.
 */
class GbItem { // データ構造
    var gn: String? = null
    var gp: Int? = null
    var gc: String? = null
}
