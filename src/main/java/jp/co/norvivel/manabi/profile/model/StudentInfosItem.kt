package jp.co.norvivel.manabi.profile.model

/**
 * ログイン者の学籍情報データクラス
 *
 */
class StudentInfosItem {
    /**
     * メールアドレス
     */
    var mailAddress: String = ""

    /**
     * 氏名カナ
     */
    var nameKana: String = ""

    /**
     * デジタルID
     */
    var dgtlId: String = ""

}
