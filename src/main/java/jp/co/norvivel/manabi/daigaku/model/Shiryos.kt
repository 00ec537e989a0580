/*
 * Groups ShiryoItem entries under one univCode and status; the list starts empty.
 */
package jp.co.norvivel.manabi.daigaku.model

class Shiryos { // データ構造
    var univCode: String = ""
    var status: String = ""
    var shiryoList: Array<ShiryoItem> = arrayOf()
}
