/*
 * Plain holder of five nullable strings, each null until assigned.
 */
package jp.co.norvivel.manabi.daigaku.model

class CardScchItem { // データ構造
    var jcde: String? = null
    var jagj: String? = null
    var jdaj: String? = null
    var jjud: String? = null
    var jkto: String? = null
}
