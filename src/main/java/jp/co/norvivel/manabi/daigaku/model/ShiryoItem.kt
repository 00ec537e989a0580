/*
 * Holds three Strings for one shiryo entry, each defaulting to empty.
 */
package jp.co.norvivel.manabi.daigaku.model

class ShiryoItem { // データ構造
    var shiryoCode: String = ""
    var shiryoName: String = ""
    var shiryoTypeCd: String = ""
}
