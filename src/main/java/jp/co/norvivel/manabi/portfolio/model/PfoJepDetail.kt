/*
 * Holds one achievement record's fields as plain mutable strings, each defaulting to empty, so a
 * field the source lacks reads as "" rather than null. The fields are grouped by record kind under
 * the section comments, and the class carries no logic of its own.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoJepDetail {
    var __category: String = ""
    var __category_name: String = ""

    // 大会記録・頑張ったこと
    var date_time: String = ""
    var place: String = ""
    var event_name: String = ""
    var content_main_idea: String = ""

    // 行事参加
    var roles: String = ""

    // 代表執行部就任
    var executive_assumption_date: String = ""
    var retire_date: String = ""
    var official_position_content: String = ""

    // 委員会活動
    var do_what: String = ""
    var reflection: String = ""

    // 校内表彰
    var honors_name: String = ""
    var commendation_date: String = ""

    // 部活動活動状況
    var group: String = ""
    var reason_contents_honors: String = ""
    var evaluation: String = ""

    // 資格取得
    var achievement_title: String = ""
    var achievement_content: String = ""

    /**
     * These two fields sit outside the grouped sections above, so any record kind may fill them.
     */
    var attend_number: String = ""
    var achievement_year_month: String = ""
}
