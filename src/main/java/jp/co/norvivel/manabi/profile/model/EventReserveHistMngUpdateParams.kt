package jp.co.norvivel.manabi.profile.model

/**
 * 予約情報履歴更新Requestクラス
 *
 */
class EventReserveHistMngUpdateParams {

    /**
     * 詳細ページID
     */
    var entryNo: String = ""

    /**
     * 参加フラグ
     */
    var joinFlg: String = ""

    /**
     * 更新日時
     */
    var updateDate: String = ""

}
