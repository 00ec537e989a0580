package jp.co.norvivel.manabi.moshimsg.model

/**
 * 詳細データの全てを管理するBean
 */
class AnaBeanItem {

    /** お知らせID */
    var anaId: String = ""
    /** メッセージタイトル */
    var titl: String = ""
    /** 抽出日 */
    var rptnDate: String = ""
    /** 送信者名 */
    var senderNm: String = ""
    /** 送信者区分 */
    var senderCtg: String = ""
    /** お知らせ本文(長文) */
    var infCnts: String = ""
    /** 大学編分析区分 */
    var univAnaKbn: String = ""
    /** 大学コード */
    var univCd: String = ""
    /** 画像URL */
    var imageURL: String = ""
    /** 動画ID */
    var videoId: String = ""
    /** メインルートボタン名称 */
    var mainRouteBtnNm: String = ""
    /** メインルート区分 */
    var mainRouteKbn: String = ""
    /** メインルートURL */
    var mainRouteURL: String = ""
    /** サブルート区分 */
    var subRouteKbns: String = ""
    /** コメント */
    var comment: String = ""
    /** コラム記事 */
    var columnCnts: String = ""
    /** 未読フラグ */
    var newFlg = false
    /** 既読フラグ */
    var rdFlg = false
    /** ALPP既読フラグ */
    var alppeadFlg = false
    /** 広告フラグ */
    var adFlg = false
    /** 動画表示制御スケジュールフラグ */
    var anaDispCtlSchFlg = false
    /** 画像がすでに表示されているか */
    var displayedFlg = false
    /** MoshiMsgItemをViewHolderに変換する際に利用 */
    var moshiMsgItemShow = MoshiMsgItemShow()
    /** お知らせコンテンツ表示フラグ */
    var itemContentsShowFlg = false

}
