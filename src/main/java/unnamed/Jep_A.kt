/*
 * Declares the field layouts for the A-series categories A000 to A008 by calling JepCategory with
 * a code and a block of detail entries. Each JepDetail pairs a Japanese display label with a field
 * key, and some add a unit suffix such as 人, 回 or 校. Each JepDetailCallback entry takes a lambda
 * that receives the raw value and an info object and returns the text to show. That text comes
 * from a lookup in one of the imported jep maps, or from a fallback to another field.
 */
package unnamed

import jp.co.norvivel.manabi.portfolio.JepCategory
import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback
import jp.co.norvivel.manabi.portfolio.jep.jepCollaborationSole
import jp.co.norvivel.manabi.portfolio.jep.jepEnglishThesis
import jp.co.norvivel.manabi.portfolio.jep.jepOrderResult
import jp.co.norvivel.manabi.portfolio.jep.jepPreelectionExamination
import jp.co.norvivel.manabi.portfolio.jep.jepTeamSole
import jp.co.norvivel.manabi.portfolio.jep.jepThesisGuidance
import jp.co.norvivel.manabi.portfolio.jep.jepTournamentScale
import jp.co.norvivel.manabi.portfolio.jep.jepVisitPurpose

/**
 * Builds the nine category blocks in order from A000 to A008. A new A category is added with
 * another JepCategory block inside this function.
 */
fun jep_A() {

    // Keys such as start_date, end_date and place recur across categories, so one key is reused
    // with a label that fits each block.
    JepCategory("A000") {
        JepDetail("授業名・プログラム名", "subject_program_name")
        JepDetail("研究テーマ", "research_theme")
        JepDetail("研究目的・内容", "research_purpose")
        JepDetail("テーマを選んだ理由", "reason_theme")
        JepDetail("開始日", "start_date")
        JepDetail("終了日", "end_date")
        JepDetail("研究のふりかえり・今後に活かしていきたいこと", "research_retrospect_lesson")
    }

    JepCategory("A001") {
        JepDetail("著者名・執筆者名", "author_name")
        JepDetail("書名・論文タイトル", "book_title")
        JepDetail("出版社等", "book_concern")
        JepDetail("文献を選択した理由", "literature_select_reason")
        JepDetail("開始日", "start_date")
        JepDetail("終了日", "end_date")
        JepDetail("文献の内容", "literature_content")
        JepDetail("探究に参考となった点", "inquiry_reference")
    }

    JepCategory("A002") {
        JepDetail("実験の目的・仮説", "experiment_purpose")
        JepDetail("実験の内容", "experiment_content")
        JepDetail("開始日時", "starting_date_time")
        JepDetail("終了日時", "end_date_time")
        // The third argument carries the counter 人 for this count field. Fields without a counter,
        // such as the dates, pass only a label and a key.
        JepDetail("参加者数", "participant_number", "人")
        JepDetail("自己の役職・役割等", "roles")
        JepDetail("実験結果", "experiment_result")
        JepDetail("結果を踏まえた今後の展望", "expectation_result")
    }

    JepCategory("A003") {
        // value is this field's own text. When it is empty, the lambda reads the visit_purpose
        // field through info.detail and returns its jepVisitPurpose entry. Otherwise the typed
        // text wins, so "大学見学" is returned unchanged.
        JepDetailCallback("訪問の目的", "visit_purpose_text") { value, info ->
            if (value.isEmpty()) {
                jepVisitPurpose[info.detail("visit_purpose")]
            } else value
        }
        JepDetail("場所", "place")
        JepDetail("機関名", "department_name")
        JepDetail("先生名", "doctor_name")
        JepDetail("開始日時", "starting_date_time")
        JepDetail("終了日時", "end_date_time")
        JepDetail("参加者数", "participant_number", "人")
        JepDetail("内容・要旨", "content_main_idea")
        JepDetail("訪問を踏まえた今後の展望", "expectation_with_visit")
    }

    JepCategory("A004") {
        JepDetail("フィールドスタディの目的", "field_study_purpose")
        JepDetail("場所", "place")
        JepDetail("機関名", "department_name")
        JepDetail("開始日時", "starting_date_time")
        JepDetail("終了日時", "end_date_time")
        JepDetail("参加者数", "participant_number", "人")
        JepDetail("自己の役職・役割等", "roles")
        JepDetail("内容・要旨", "content_main_idea")
        JepDetail("フィールドスタディを踏まえた今後の展望", "expectation_with_visit")
    }

    JepCategory("A005") {
        JepDetail("調査名", "investigation_name")
        JepDetail("調査目的・仮説", "investigation_purpose")
        JepDetail("調査対象", "investigation_target")
        JepDetail("調査方法", "investigation_method")
        JepDetail("場所", "place")
        JepDetail("開始日", "start_date")
        JepDetail("終了日", "end_date")
        JepDetail("調査実施メンバー数", "participant_number", "人")
        JepDetail("自己の役職・役割等", "roles")
        JepDetail("調査の結果", "investigation_result")
        JepDetail("調査結果を踏まえた今後の展望", "expectation_with_investigation")
    }

    JepCategory("A006") {
        JepDetail("論文テーマ", "thesis_theme")
        JepDetail("論文サブテーマ", "thesis_sub_theme")
        JepDetail("開始日", "start_date")
        JepDetail("終了日", "end_date")
        // The stored value here is a code, not display text, so it is replaced by its
        // jepCollaborationSole entry and the info argument is ignored. The other map-backed
        // callbacks in A006 and A008 follow the same pattern.
        JepDetailCallback("単著・共著", "collaboration_sole") { value, _ ->
            jepCollaborationSole[value]
        }
        JepDetail("執筆者数", "author_number", "人")
        JepDetailCallback("論文指導の有無", "thesis_guidance") { value, _ ->
            jepThesisGuidance[value]
        }
        JepDetail("指導者の氏名・所属", "mentor_name_office")
        JepDetailCallback("英語論文の有無", "english_thesis") { value, _ ->
            jepEnglishThesis[value]
        }
        JepDetail("内容・要旨", "content_main_idea")
    }

    JepCategory("A007") {
        JepDetail("開始日時", "starting_date_time")
        JepDetail("終了日時", "end_date_time")
        JepDetail("場所", "place")
        JepDetail("結果・ふりかえり", "result_review")
    }

    JepCategory("A008") {
        JepDetail("コンクール・コンテスト・大会名", "tournament_name_text")
        JepDetail("開催回", "holding_time", "回")
        JepDetail("開催年月日", "holding_date")
        JepDetail("開催場所", "holding_place")
        JepDetail("主催者名", "organizer_name")
        JepDetailCallback("後援者名", "sponsor_name_text") { value, info ->
            if (value == "") {
                info.detail("__sponsor_name")
            } else value
        }
        // Scale is a coded choice translated through jepTournamentScale, while the participant
        // counts below stay plain numbers with their own units.
        JepDetailCallback("大会規模", "tournament_scale") { value, _ ->
            jepTournamentScale[value]
        }
        JepDetailCallback("予選・審査の有無", "preelection_examination") { value, _ ->
            jepPreelectionExamination[value]
        }
        JepDetail("大会参加人数", "attend_people_school", "人")
        // 校 marks this as a count of schools, separate from the 人 headcount in
        // attend_people_school just above.
        JepDetail("大会参加校数", "people_school_extra", "校")
        JepDetail("出場部門", "appearance_section")
        JepDetailCallback("団体個人", "team_sole") { value, _ ->
            jepTeamSole[value]
        }
        JepDetail("ポジション・パート・役割", "position_part_participate")
        // Placing is a selection code translated through jepOrderResult, while free-form scores
        // and records go in point_record below.
        JepDetailCallback("順位・成績", "order_result") { value, _ ->
            jepOrderResult[value]
        }
        JepDetail("得点・記録など（該当者のみ）", "point_record")
        JepDetail("受賞名称", "award_name")
        JepDetail("受賞者数", "award_number", "人")
        JepDetail("大会のふりかえり", "tournament_reviews")
    }

}
