/*
 * Declares the club detail fields by constructing one JepDetail per field, each pairing a Japanese
 * label with a data key.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail

/**
 * 部活動の詳細項目
 */
object ClubDetails: () -> Unit {
    override fun invoke() {
        JepDetail("部活動名", "club_name")
        JepDetail("所属開始日", "start_date")
        JepDetail("所属終了日", "end_date")
        JepDetail("部活を選んだ理由", "club_select_reason")
        JepDetail("目標", "target")
    }
}
