/*
 * Defines three categories: B000 for an organizational post, B001 for a held meeting and B002 for
 * an achievement. Each is a JepCategory block listing JepDetail fields, and the blocks are built
 * when jep_B runs.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepCategory
import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

fun jep_B() {
JepCategory("B000") {
    JepDetail("組織名", "group_name")
    JepDetail("組織の人数", "belong_number", "人")
    // The callback indexes jepGroupScale with the lambda's first argument and ignores the second,
    // so the value comes from that table.
    JepDetailCallback("管轄規模", "group_scale") { it, _ -> jepGroupScale[it] }
    JepDetail("管轄規模の人数", "members_number", "人")
    JepDetail("役職名", "post_name")
    // Uses the same lookup pattern, through jepElected.
    JepDetailCallback("投票当選の有無", "elected") { it, _ -> jepElected[it] }
    JepDetail("役職就任年月日", "executive_assumption_date")
    JepDetail("役職退任年月日", "retire_date")
    JepDetail("職務の内容", "official_position_content")
    JepDetail("実施した公式会議数", "meeting_number", "回")
    JepDetail("実施した公式活動（企画したイベント等）の数", "events_number", "回")
    JepDetail("職務を通じて何を学んだか、それをどう活かしていきたいのか", "do_what")
}
JepCategory("B001") {
    JepDetail("実施年月日", "convoke_date")
    JepDetail("場所", "place")
    JepDetail("内容・要旨", "content_main_idea")
    JepDetail("参加メンバー数", "attend_number", "人")
    JepDetail("自己の役職・役割等", "roles")
    JepDetail("ふりかえり", "reflection")
}
JepCategory("B002") {
    JepDetail("業績タイトル", "achievement_title")
    JepDetail("業績内容", "achievement_content")
    JepDetail("業績年月", "achievement_year_month")
    JepDetail("参加メンバー数", "attend_number", "人")
    JepDetail("自己の役職・役割等", "roles")
    JepDetail("ふりかえり", "reflection")
}
}
