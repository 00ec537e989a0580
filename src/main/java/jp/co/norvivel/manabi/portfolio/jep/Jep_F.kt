/*
 * Declares five portfolio categories, F001 to F005, each as a JepCategory call with a code and a
 * block that lists its fields in the order written. Plain fields pair a Japanese label with a key
 * and an optional unit suffix. Callback fields turn the stored value into display text, either
 * through a lookup table indexed by that value or by reading sibling fields through info.detail.
 * Some categories reuse the same keys, so those fields share one lookup rule.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepCategory
import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * Runs the category declarations one after another with no branching, so calling it once declares
 * all five.
 */
fun jep_F() {
    JepCategory("F001") {
        JepDetail(name = "留学の目的", key = "study_abroad_purpose")
        // The second lambda argument is ignored, so the result is whatever jepStayCountry returns
        // for the raw stored value.
        JepDetailCallback(name = "滞在国", key = "stay_country") { value, _-> jepStayCountry[value] }
        JepDetail(name = "市", key = "city")
        JepDetail(name = "学校名", key = "school_name")
        JepDetail(name = "留学(滞在国でのプログラム)開始日", key = "study_start_date")
        JepDetail(name = "留学(滞在国でのプログラム)終了日", key = "study_end_date")
        // Only the exact value "その他" selects the free-text field study_organizer_text. Any other
        // value is ignored, and the lookup uses the organizer field instead, so the shown text
        // comes from jepOrganizer indexed by info.detail("organizer").
        JepDetailCallback(name = "主催者", key = "__organizer") { value, info->
            if (value == "その他") {
                info.detail("study_organizer_text")
            } else {
                jepOrganizer[info.detail("organizer")]
            }
        }
        JepDetail(name = "プログラム名", key = "program_name")
        JepDetailCallback(name = "プログラム参加選考の有無", key = "study_program_select") { value, _-> jepStudyProgramSelect[value] }
        JepDetail(name = "留学の成果を今後どのように活かしたいか", key = "study_outcome_utilize")
    }
    JepCategory("F002") {
        JepDetail(name = "海外フィールドスタディの目的", key = "field_study_purpose")
        // Same key and lookup as the F001 country field, so changing jepStayCountry affects every
        // category that uses stay_country.
        JepDetailCallback(name = "滞在国", key = "stay_country") { value, _-> jepStayCountry[value] }
        JepDetail(name = "市", key = "city")
        JepDetail(name = "場所(地区・施設名など)", key = "place")
        JepDetail(name = "受け入れ先機関名", key = "acceptance_agency_name")
        JepDetail(name = "滞在国でのプログラム開始日", key = "program_start_date")
        JepDetail(name = "滞在国でのプログラム終了日", key = "program_end_date")
        // Unlike F001, the field's own text takes priority. Any non-empty string is returned as it
        // is, and only the empty string "" falls back to the jepOrganizer lookup of the organizer
        // field.
        JepDetailCallback(name = "主催者", key = "study_organizer_text") { value, info ->
            if (value != "") {
                value
            } else {
                jepOrganizer[info.detail("organizer")]
            }
        }
        JepDetail(name = "プログラム名", key = "program_name")
        // The suffix "人" is passed as the unit for this count. The same unit is reused for the
        // other person counts below.
        JepDetail(name = "参加者数", suffix = "人", key = "participant_number")
        JepDetail(name = "自己の役職・役割等", key = "roles")
        JepDetailCallback(name = "プログラム参加選考の有無", key = "study_program_select") { value, _-> jepStudyProgramSelect[value] }
        JepDetail(name = "内容・要旨", key = "content_main_idea")
        JepDetail(name = "フィールドスタディを今後にどのように活かしたいか", key = "study_outcome_utilize")
    }
    JepCategory("F003") {
        JepDetail(name = "コンクール・コンテスト・大会名", key = "tournament_name_text")
        JepDetail(name = "開催回", key = "holding_time", suffix = "回")
        JepDetail(name = "開催年月日", key = "holding_date")
        JepDetail(name = "開催場所", key = "holding_place")
        JepDetail(name = "主催者名", key = "organizer_name")
        JepDetailCallback(name = "大会規模", key = "tournament_scale") { value, _-> jepTournamentScale[value] }
        JepDetailCallback(name = "予選・審査の有無", key = "preelection_examination") { value, _-> jepPreelectionExamination[value] }
        JepDetail(name = "大会参加人数", suffix = "人", key = "attend_people_school")
        JepDetail(name = "大会参加校数", suffix = "校", key = "people_school_extra")
        JepDetail(name = "出場部門", key = "appearance_section")
        JepDetailCallback(name = "団体個人", key = "team_sole") { value, _-> jepTeamSole[value] }
        JepDetail(name = "ポジション・パート・役割", key = "position_part_participate")
        JepDetailCallback(name = "順位・成績", key = "order_result") { value, _-> jepOrderResult[value] }
        JepDetail(name = "受賞名称", key = "award_name")
        JepDetail(name = "受賞者数", suffix = "人", key = "award_number")
        // Follows the same rule as the F002 organizer. Typed commendation text wins, and an empty
        // value falls back to jepMVPCommendation indexed by the MVP_commendation field.
        JepDetailCallback(name = "ＭＶＰなどの表彰", key = "MVP_commendation_text") { value, info ->
            if (value != "") {
                value
            } else {
                jepMVPCommendation[info.detail("MVP_commendation")]
            }
        }
        JepDetail(name = "同表彰の受賞人数", suffix = "人", key = "award_people_number")
        JepDetail(name = "ふりかえり", key = "reflection")
    }
    JepCategory("F004") {
        JepDetail(name = "イベント名", key = "event_name")
        JepDetail(name = "海外交流イベント参加の目的", key = "event_attend_purpose")
        JepDetail(name = "開始日時", key = "starting_date_time")
        JepDetail(name = "終了日時", key = "end_date_time")
        JepDetail(name = "場所", key = "place")
        JepDetail(name = "機関名", key = "communication_department_name")
        JepDetail(name = "目的", key = "communication_event_purpose")
        JepDetail(name = "内容・要旨", key = "content_main_idea")
        JepDetail(name = "参加者数", suffix = "人", key = "participant_number")
        JepDetail(name = "自己の役職・役割等", key = "roles")
        JepDetail(name = "交流イベントを今後どのように活かしたいか", key = "study_outcome_utilize")
    }
    JepCategory("F005") {
        JepDetailCallback(name = "滞在国", key = "stay_country") { value, _-> jepStayCountry[value] }
        JepDetail(name = "市", key = "city")
        JepDetail(name = "学校名", key = "school_name")
        JepDetail(name = "就学(滞在国でのプログラム)開始日", key = "program_start_date")
        JepDetail(name = "就学(滞在国でのプログラム)終了日", key = "program_end_date")
        // An empty value falls back to the __school_type field. A non-empty value is read again
        // through info.detail under its own key rather than being returned directly.
        JepDetailCallback(name = "学校種別", key = "school_type_text") { value, info ->
            if (value == "") {
                info.detail("__school_type")
            } else {
                info.detail("school_type_text")
            }

        }
        JepDetail(name = "滞在理由", key = "stay_reason")
    }
}
