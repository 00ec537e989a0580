package jp.co.norvivel.manabi.calendar.model

/**
 * 一覧
 */
class EventOcEntryHistListItem {

    /** カレンダーイベントか否か.  */
    var isCalendarEvent: Boolean = false

    /** エントリ番号 */
    var entryNo: String = ""

    /** 受付日 */
    var receiptDate: String = ""

    /** 会員ID */
    var memberId: String = ""

    /** 受験者姓(漢字) */
    var familyNameKnj: String = ""

    /** 受験者名(漢字) */
    var firstNameKnj: String = ""

    /** 受験者姓(カナ) */
    var familyNameKana: String = ""

    /** 受験者名(カナ) */
    var firstNameKana: String = ""

    /** 生年月日 */
    var birthdate: String = ""

    /** 性別コード */
    var sexCd: String = ""

    /** 学年 */
    var schoolYear: String = ""

    /** 在籍学校コード */
    var attendSchoolCd: String = ""

    /** 自宅電話番号 */
    var telNoHome: String = ""

    /** 郵便番号 */
    var zipCode: String = ""

    /** 都道府県コード */
    var prefCd: String = ""

    /** 住所コード */
    var addressCd: String = ""

    /** 住所詳細(漢字) */
    var addressKanjSyosai: String = ""

    /** メールアドレス */
    var emailAddress: String = ""

    /** メールオプション */
    var mailOpt: String = ""

    /** 参加人数 */
    var joinNum: String = ""

    /** デバイス */
    var device: String = "sp"

    /** 大学コード */
    var univCd: String = ""

    /** イベント開催ID */
    var sgEventOpenId: String = ""

    /** イベント詳細ID */
    var sgEventDetailId: String =""

    /** 大学側イベント申込受付番号 */
    var univEventApplicationNo: String =""

    /** 大学側イベントスケジュールコード */
    var univEventScheduleCd: String =""

    /** キャンパスコード */
    var campusCd: String =""

    /** 大学名 */
    var univName: String =""

    /** キャンパス名 */
    var campusName: String =""

    /** イベント種別 */
    var eventType: String =""

    /** 費用 */
    var cost: String =""

    /** 注意 */
    var notes: String =""

    /** 問い合わせ */
    var toiawase: String =""

    /** 場所 */
    var place: String =""

    /** アクセス */
    var access: String =""

    /** イベント名 */
    var eventName: String =""

    /** 詳細 */
    var detail =""

    /** WEB予約フラグ */
    var webScheduleFlg: String =""

    /** 費用詳細 */
    var costDetail: String =""

    /** 開始日 */
    var openStartDate: String =""

    /** 終了日 */
    var openEndDate: String =""

    /** 開始時間 */
    var openTimeStart: String =""

    /** 終了時間 */
    var openTimeEnd: String =""

    /** 最大人数 */
    var maxNinzu: String =""

    /** 予約締め切り */
    var reservClose: String =""

    /** 申込要否 */
    var needApplication: String =""

    /** 日程未定フラグ */
    var tbdDateFlg: String =""

    /** 毎日開催フラグ */
    var everyDateFlg: String =""

    /** 時間未定 */
    var tbdTimeFlg: String =""

    /** 時刻毎開催 */
    var everyTimeFlg: String =""

    /** 締め切り日 */
    var deadline: String =""

    /** 参加フラグ */
    var joinFlg: String =""

    /** user.transfrom */
    var transFrom: String =""

    /** create_by */
    var createBy: String =""

    /** create_date */
    var createDate: String =""

    /** update_by */
    var updateBy: String =""

    /**
     * update_date. Dates here are kept as raw strings, so no format is checked, and an unset value
     * stays as the empty default.
     */
    var updateDate: String =""

    /**
     * logic_del_flg, held as a string like the other flags. Every field starts empty except
     * device, which starts as "sp", so a new instance such as the one in
     * EventOcEntryHistListItemCount carries only that value.
     */
    var logicDelFlg: String =""

    /**
     * Unlike the other names, this one spells URL in upper case, so any mapping by property name
     * must use exactly this spelling.
     */
    var eventURL: String =""
}
