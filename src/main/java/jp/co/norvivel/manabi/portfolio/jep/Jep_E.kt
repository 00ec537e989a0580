/*
 * Declares the labelled fields for each E-series category code by calling JepCategory with a code
 * and a block of JepDetail and JepDetailCallback entries. JepDetail pairs a Japanese label with a
 * data key and, for two counts and one member total, a unit such as 回 or 人. JepDetailCallback
 * instead builds the shown text in a lambda that gets the field's value and an info object. The
 * lambda either looks the value up in a table or, for an "other" choice, reads a sibling free-text
 * key through info.detail. Most codes declare only the activity category field; E100 and E202
 * through E206 carry fuller field sets.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepCategory
import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

fun jep_E() {
    JepCategory("E100") {
        JepDetail("活動カテゴリ", "__activity_category")
        // The raw activity unit value is used directly as the key into jepActivityUnit.
        JepDetailCallback("活動単位", "activity_unit") { data, _ ->
            jepActivityUnit[data]
        }
        JepDetail("所属団体名", "belong_organization_name")
        JepDetail("開始日", "start_date")
        JepDetail("終了日", "end_date")
        JepDetail("活動を選んだ理由", "club_select_reason")
        JepDetail("目標", "target")
        // The third argument gives 回 (times) as the unit for this count and the next.
        JepDetail("選手登録された公式大会数", "tournaments_number", "回")
        JepDetail("選手登録された公式試合数", "games_number", "回")
    }

    // E101 keeps only the category and unit pair from E100.
    JepCategory("E101") {
        JepDetail("活動カテゴリ", "__activity_category")
        JepDetailCallback("活動単位", "activity_unit") { data, _ ->
            jepActivityUnit[data]
        }
    }

    JepCategory("E102") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E103") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E104") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E105") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E106") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E200") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E201") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E202") {
        JepDetail("コンクール・コンテスト・大会名", "tournament_name")
        JepDetail("主催者名", "organizer_name")
        JepDetailCallback("大会規模", "tournament_scale") { data, _ ->
            jepTournamentScale[data]
        }
        JepDetail("開催年月日", "holding_date")
        JepDetailCallback("代表レベル", "representative_level") { data, _ ->
            jepRepresentativeLevel[data]
        }
        JepDetail("招集団体", "summons_group")
        JepDetail("出場部門", "appearance_section")
        JepDetailCallback("団体個人", "team_sole") { data, _ ->
            jepTeamSole[data]
        }
        JepDetail("ポジション・パート・役割", "position_part_participate")
        // When the value is その他 ("other"), the typed text in participation_form_text is returned.
        // Otherwise the lookup key is read from participation_form, not from data: for example, a
        // non-other value shows jepParticipationForm[info.detail("participation_form")].
        JepDetailCallback("参加形態", "__participation_form") { data, info ->
            if (data == "その他") {
                info.detail("participation_form_text")
            } else {
                jepParticipationForm[info.detail("participation_form")]
            }
        }
        JepDetail("ふりかえり", "reflection")
    }

    JepCategory("E203") {
        // Follows the same "other" pattern as participation form, but the free text comes from
        // step_order_text and the table key from technical_rank.
        JepDetailCallback("段級位", "__technical_rank") { data, info ->
            if (data == "その他") {
                info.detail("step_order_text")
            } else {
                jepTechnicalRank[info.detail("technical_rank")]
            }
        }
        JepDetail("認証団体(流派等)", "certification_body")
        JepDetail("認証日", "certification_date")
        JepDetail("ふりかえり", "reflection")
    }

    JepCategory("E204") {
        JepDetail("記録の内容", "record_content")
        JepDetail("記録の年月日", "record_date")
        JepDetail("ふりかえり", "reflection")
    }

    JepCategory("E205") {
        // Here the "other" case is the code P702 rather than その他. P702 returns post_name_text, and
        // any other value is looked up in jepPostName using the post_name detail.
        JepDetailCallback("役職名", "post_name") { data, info ->
            if (data == "P702") {
                info.detail("post_name_text")
            } else {
                (jepPostName[info.detail("post_name")])
            }
        }
        // Member count is given the unit 人 (people).
        JepDetail("部員数", "members_number", "人")
        JepDetail("役職就任年月日", "executive_assumption_date")
        JepDetail("役職退任年月日", "retire_date")
        JepDetail("職務の内容", "official_position_content")
        JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか", "do_what")
    }

    JepCategory("E206") {
        JepDetail("媒体名", "medium_name")
        JepDetail("発行日", "date_of_issue")
        JepDetail("出版社等", "book_concern")
        JepDetail("記事内容の説明", "article_content_description")
        JepDetail("ふりかえり", "reflection")
    }

    JepCategory("E207") {
        // E207 records only the date of the recommendation letter, with no activity category.
        JepDetail("推薦状の取得日", "day_of_recommendation")
    }

    // E300 repeats the category and unit pair used by E101.
    JepCategory("E300") {
        JepDetail("活動カテゴリ", "__activity_category")
        JepDetailCallback("活動単位", "activity_unit") { data, _ ->
            jepActivityUnit[data]
        }
    }

    JepCategory("E301") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E302") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E303") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E304") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E305") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E306") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E307") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    // E400 through E502 each declare only the activity category field.
    JepCategory("E400") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E401") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E402") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E403") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E404") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E500") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E501") {
        JepDetail("活動カテゴリ", "__activity_category")
    }

    JepCategory("E502") {
        JepDetail("活動カテゴリ", "__activity_category")
    }
}
