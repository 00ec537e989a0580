/*
 * Declares the detail layouts for categories C001 to C006 by calling JepCategory once per code,
 * each with a block that lists its fields as a display label paired with a field key. C001 to C004
 * list the same ten fields, C005 describes a contest entry and C006 a training record.
 * JepDetailCallback fields pass their value and an info object to a lambda that builds the display
 * text, mostly by indexing a jep-prefixed table. Only the MVP field's lambda uses info: if its
 * value is その他 it reads MVP_commendation_text, otherwise it looks up MVP_commendation.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepCategory
import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * Each block lists its fields in the order they are written here. The four identical blocks are
 * separate copies, so a change to one category's fields must be repeated in the others if they are
 * to stay the same.
 */
fun jep_C() {
    JepCategory("C001") {

        JepDetail("日時","date_time")

        JepDetail("場所","place")

        JepDetail("行事名","event_name")

        JepDetail("内容・要旨","content_main_idea")

        JepDetail("自己の役職・役割等","roles")

        JepDetail("役職就任年月日","executive_assumption_date")

        JepDetail("役職退任年月日","retire_date")

        JepDetail("職務の内容","official_position_content")

        JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか","do_what")

        JepDetail("ふりかえり","reflection")
    }
    JepCategory("C002") {

        JepDetail("日時","date_time")

        JepDetail("場所","place")

        JepDetail("行事名","event_name")

        JepDetail("内容・要旨","content_main_idea")

        JepDetail("自己の役職・役割等","roles")

        JepDetail("役職就任年月日","executive_assumption_date")

        JepDetail("役職退任年月日","retire_date")

        JepDetail("職務の内容","official_position_content")

        JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか","do_what")

        JepDetail("ふりかえり","reflection")
    }
    JepCategory("C003") {

        JepDetail("日時","date_time")

        JepDetail("場所","place")

        JepDetail("行事名","event_name")

        JepDetail("内容・要旨","content_main_idea")

        JepDetail("自己の役職・役割等","roles")

        JepDetail("役職就任年月日","executive_assumption_date")

        JepDetail("役職退任年月日","retire_date")

        JepDetail("職務の内容","official_position_content")

        JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか","do_what")

        JepDetail("ふりかえり","reflection")
    }
    JepCategory("C004") {

        JepDetail("日時","date_time")

        JepDetail("場所","place")

        JepDetail("行事名","event_name")

        JepDetail("内容・要旨","content_main_idea")

        JepDetail("自己の役職・役割等","roles")

        JepDetail("役職就任年月日","executive_assumption_date")

        JepDetail("役職退任年月日","retire_date")

        JepDetail("職務の内容","official_position_content")

        JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか","do_what")

        JepDetail("ふりかえり","reflection")
    }
    JepCategory("C005") {

        JepDetail("コンクール・コンテスト・大会名", "tournament_name_text")

        // Passes a unit string with the field, here 回 for the edition number. Later fields pass 人
        // for head counts and 時間 for hours in the same way.
        JepDetail("開催回", "holding_time", suffix="回")

        JepDetail("開催年月日","holding_date")

        JepDetail("開催場所","holding_place")

        JepDetail("主催者名","organizer_name")

        // The lambda ignores its second argument and indexes jepTournamentScale with the stored
        // value. The next four callbacks follow the same pattern, each with its own table.
        JepDetailCallback("大会規模","tournament_scale", callback={ value, _ -> jepTournamentScale[value] })

        JepDetailCallback("予選・審査の有無","preelection_examination", callback={ value, _ -> jepPreelectionExamination[value] })

        JepDetail("大会参加人数", "participation_number", suffix="人")

        JepDetail("出場部門","appearance_section")

        JepDetailCallback("団体個人","team_sole", callback={ value,_ -> jepTeamSole[value] })

        JepDetail("ポジション・パート・役割","position_part_participate")

        JepDetailCallback("参加形態","participation_form", callback={value,_ -> jepParticipationForm[value]})

        JepDetailCallback("順位・成績","order_result", callback={value,_ -> jepOrderResult[value]})

        JepDetail("受賞名称","award_name")

        JepDetail("受賞者数", "award_number", suffix="人")

        JepDetail("記録","record")

        // 「その他」選択時は自由記述の内容を表示する
        JepDetailCallback("ＭＶＰなどの表彰","__MVP_commendation", callback={value,info -> if(value=="その他") info.detail("MVP_commendation_text") else jepMVPCommendation[info.detail("MVP_commendation")] })

        JepDetail("同表彰の受賞人数", "award_people_number", suffix="人")

        JepDetail("大会のふりかえり","tournament_review")
    }
    // The total hours are kept in their own field, training_time, next to the start and end dates,
    // and no value here is computed from those dates.
    JepCategory("C006") {

        JepDetail("実習・研修名","training_name")

        JepDetail("開始日","start_date")

        JepDetail("終了日","end_date")

        JepDetail("実習・研修の通算時間","training_time", suffix="時間")

        JepDetail("実習・研修場所（機関）","training_place")

        JepDetail("実習・研修内容","training_contents")

        JepDetail("参加者数", "participant_number", suffix="人")

        JepDetail("自己の役職・役割等","own_posts_roles")

        JepDetail("ふりかえり","reflection")
    }
}
