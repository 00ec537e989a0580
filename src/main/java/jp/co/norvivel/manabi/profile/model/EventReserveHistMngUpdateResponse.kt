package jp.co.norvivel.manabi.profile.model

import jp.co.norvivel.manabi.calendar.model.EventReserveHistMngResponseHeader

/**
 * 予約情報履歴更新Responseクラス
 *
 */
class EventReserveHistMngUpdateResponse {

    /**
     * ヘッダ
     */
    var header: EventReserveHistMngResponseHeader = EventReserveHistMngResponseHeader()

}
