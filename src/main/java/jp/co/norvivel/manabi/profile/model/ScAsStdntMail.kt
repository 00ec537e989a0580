/*
 * Holds a response header plus an array of student records, each with a mail address, kana name
 * and digital ID.
 */
package jp.co.norvivel.manabi.profile.model

import jp.co.norvivel.manabi.calendar.model.EventReserveHistMngResponseHeader

/**
 * ログイン者の学籍に紐づくメールアドレスデータクラス
 *
 */
class ScAsStdntMail {

    /**
     * ヘッダ
     */
    var header: EventReserveHistMngResponseHeader = EventReserveHistMngResponseHeader()

    var studentInfos: Array<StudentInfosItem> = emptyArray()

}
