package jp.co.norvivel.manabi.home.model

/**
 * トップ＋biバナーアイテム
 */

class TopPRBannerItem {
    //大学・学部コード
    var univcode = ""
    //大学・学部名
    var univname = ""
    //イメージリンク情報
    var imagelinks: Array<ImageLinkItem> = arrayOf()
    //ジャンプURL
    var jumpurl = ""
}
