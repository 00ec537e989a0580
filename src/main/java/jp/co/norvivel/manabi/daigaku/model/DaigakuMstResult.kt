package jp.co.norvivel.manabi.daigaku.model

/**
 * Every list starts empty, so a result that never arrived still reads as empty masters.
 */
class DaigakuMstResult { // データ構造
    var area: Array<DaigakuMstItem> = arrayOf()
    var gakumon: Array<DaigakuMstItem> = arrayOf()
    var shikaku: Array<DaigakuMstItem> = arrayOf()
    var shokugyo: Array<DaigakuMstItem> = arrayOf()
    var kyotsu_test: Array<DaigakuMstItem> = arrayOf()
    var kobetsu_test: Array<DaigakuMstItem> = arrayOf()
    var gtz: Array<DaigakuMstSubItem> = arrayOf()
    var suisenHoushiki: Array<DaigakuMstSubItem> = arrayOf()
    var senteiHoushiki: Array<DaigakuMstSubItem> = arrayOf()
    var shutsuganShikaku: Array<DaigakuMstSubItem> = arrayOf()
    var settiKbn: Array<DaigakuMstSubItem> = arrayOf()
}
