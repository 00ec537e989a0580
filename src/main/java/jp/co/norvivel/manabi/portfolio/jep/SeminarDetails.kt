/*
 * Calls JepDetail for each seminar or training field, in the order written, pairing a Japanese
 * label with its data key.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object SeminarDetails : () -> Unit {
    operator override fun invoke() {
        JepDetail("参加の目的", "participation_purpose")
        JepDetail("セミナー・研修名", "seminar_training_name")
        JepDetail("開始日時", "starting_date_time")
        JepDetail("終了日時", "end_date_time")
        JepDetail("場所", "place")
        JepDetail("主催者名", "organizer_name")
        JepDetail("内容・要旨", "content_main_idea")
        JepDetail("講師氏名", "lecturer_name")
        // 人 is the counter for people. It is passed as a third argument, the same way as the
        // member count in PostDetails.
        JepDetail("参加者数", "participant_number", "人")
        JepDetail("自己の役職・役割等", "own_posts_roles")
        // This is the only seminar field with a lookup. PresenceOfSelectionLookup maps the stored
        // presence_of_selection code to its label.
        JepDetailCallback("選考の有無", "presence_of_selection", PresenceOfSelectionLookup)
        JepDetail("ふりかえり", "reflection")
    }
}
