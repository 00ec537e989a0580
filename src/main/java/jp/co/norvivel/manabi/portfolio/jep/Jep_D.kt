/*
 * Declares the display rows for each club-activity category code, D100 through D404. Each
 * JepCategory call gets a code and either an inline block of rows or a named, prebuilt row set. A
 * JepDetail row pairs a Japanese label with a stored key, and optionally a unit suffix. A
 * JepDetailCallback row instead computes its text from the raw value and the PfoJepEventInfo it is
 * given. That computed text comes either from a code table or from another key read out of the
 * same info.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepCategory
import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback
import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

/* ------------------------------------------------------------ */
/* JEPデータ（クラブ活動）                                */
/* ------------------------------------------------------------ */
fun jep_D() {

    JepCategory("D100") {
        // The stored value is a code, and the label shown is whatever jepActivityCategory returns
        // when indexed by that code.
        JepDetailCallback("活動カテゴリ", "activity_category") { value: String, _: PfoJepEventInfo ->
            jepActivityCategory[value]
        }
        JepDetail("部活動名", "club_name")
        JepDetail("活動開始日", "start_date")
        JepDetail("活動終了日", "end_date")
        JepDetail("部活を選んだ理由", "club_select_reason")
        JepDetail("目標", "target")
        // Only count rows pass a third argument, the unit suffix 回, so the number appears with 回
        // after it.
        JepDetail("選手登録された公式大会数", "tournaments_number", "回")
        JepDetail("選手登録された公式試合数", "games_number", "回")
    }

    // These categories' rows are kept in their own files (JepD3–D9, JepD26/27, JepD*Fields, *Details);
    // D200 and D400 have none.
    JepCategory("D101", JepD9)

    JepCategory("D102", JepD3)

    JepCategory("D103", JepD4)

    JepCategory("D104", JepD5)

    JepCategory("D105", JepD6)

    JepCategory("D106", JepD7)

    JepCategory("D200") {}

    JepCategory("D201", JepD27)

    JepCategory("D202") {
        JepDetail("コンクール・コンテスト・大会名", "tournament_name")
        JepDetail("主催者名", "organizer_name")
        JepDetail("開催年月日", "holding_date")
        // Representative level, tournament scale and team/individual each index their own table
        // with the raw value.
        JepDetailCallback("代表レベル", "representative_level") { value: String, _: PfoJepEventInfo ->
            jepRepresentativeLevel[value]
        }
        JepDetail("招集団体", "summons_group")
        JepDetailCallback("大会規模", "tournament_scale") { value: String, _: PfoJepEventInfo ->
            jepTournamentScale[value]
        }
        JepDetail("出場部門", "appearance_section")
        JepDetailCallback("団体個人", "team_sole") { value: String, _: PfoJepEventInfo ->
            jepTeamSole[value]
        }
        JepDetail("ポジション・パート・役割", "position_part_participate")
        // 「その他」の場合は自由入力のテキストを表示する
        JepDetailCallback("参加形態", "__participation_form") { value: String, info: PfoJepEventInfo ->
            if (value == "その他") {
                info.detail("participation_form_text")
            } else {
                // The table is indexed with the participation_form key read from info, not with
                // value itself. Value only decides whether the free-text branch is taken.
                jepParticipationForm[info.detail("participation_form")]
            }
        }
        JepDetail("ふりかえり", "reflection")
    }

    JepCategory("D203") {
        // 「その他」の場合は自由入力のテキストを表示する
        JepDetailCallback("段級位", "__technical_rank") { value: String, info: PfoJepEventInfo ->
            if (value == "その他") {
                // The free text for the その他 case is read from step_order_text, a key named unlike
                // technical_rank.
                info.detail("step_order_text")
            } else {
                // As in D202, the table is indexed with info's technical_rank field rather than
                // with the callback value.
                jepTechnicalRank[info.detail("technical_rank")]
            }
        }
        JepDetail("認証団体(流派等)", "certification_body")
        JepDetail("認証日", "certification_date")
        JepDetail("ふりかえり", "reflection")
    }

    JepCategory("D204") {
        JepDetail("制作開始日", "manufacture_start_date")
        JepDetail("制作終了日", "manufacture_end_date")
        JepDetail("作品名", "achievement_name")
        JepDetailCallback("単独・共同", "sole_team") { value: String, _: PfoJepEventInfo ->
            jepSoleTeam[value]
        }
        // The 人 suffix marks this as a head count, the same unit as 部員数 in D206.
        JepDetail("製作者数", "producer_number", "人")
        JepDetail("内容・要旨", "content_main_idea")
        JepDetail("ふりかえり", "reflection")
    }

    JepCategory("D205") {
        JepDetail("記録の内容", "record_content")
        JepDetail("記録の年月日", "record_date")
        JepDetail("ふりかえり", "reflection")
    }

    JepCategory("D206") {
        // コード "P690" の場合は自由入力のテキストを表示する
        JepDetailCallback("役職名", "post_name") { value: String, info: PfoJepEventInfo ->
            if (value == "P690") {
                info.detail("post_name_text")
            } else {
                // A non-P690 value leads to a lookup of the post_name field read again through
                // info, and that result is what gets shown.
                jepPostName[info.detail("post_name")]
            }
        }
        // This count row also takes the 人 suffix.
        JepDetail("部員数", "members_number", "人")
        JepDetail("役職就任年月日", "executive_assumption_date")
        JepDetail("役職退任年月日", "retire_date")
        JepDetail("職務の内容", "official_position_content")
        JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか", "do_what")
    }

    JepCategory("D207", JepD26)

    JepCategory("D300", JepDActivityFields)

    JepCategory("D301", JepDTournamentFields)

    JepCategory("D302", JepDTournamentShortFields)

    JepCategory("D303", JepDResearchFields)

    JepCategory("D304", ThesisDetails)

    // D305 and D402 take different post row sets, PostDetailsA and PostDetailsB, so editing one
    // leaves the other unchanged.
    JepCategory("D305", PostDetailsA)

    JepCategory("D306", JepDMediaFields)

    // The empty block gives D400 a category entry with no rows, like D200.
    JepCategory("D400") {}

    JepCategory("D401", DispatchDetails)

    JepCategory("D402", PostDetailsB)

    JepCategory("D403", MediaDetails)

    JepCategory("D404", TournamentDetails)

}
