package jp.co.norvivel.manabi.moshimsg.model

/** もしもんメッセージアイテムのShowを管理するBean **/
class MoshiMsgItemShow {

    /**　もしもんメッセージのポジション　 */
    var position: Int = 0
    /**「もしもんからのお知らせ」表示*/
    var itemHeaderShowFlg: Boolean = false
    /**「もしもんメッセージ」表示*/
    var itemBottomShowFlg: Boolean = false

}
