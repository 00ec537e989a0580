package jp.co.norvivel.manabi.home.model

/**
 * トップ＋biバナーモデル
 */

class TopPRBannerModel {
    //大学・学部コード
    var univcode: String = ""
    //大学・学部名
    var univname: String = ""
    //イメージリンクID
    var imageLinkId: String = ""
    //イメージリンク
    var imagelink: String = ""
    //ジャンプURL
    var jumpurl: String = ""
}
