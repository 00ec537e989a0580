package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

object DispatchDetails : () -> Unit {
    operator override fun invoke() {
        JepDetail("派遣・参加先名称", "dispatch_name")
        // DispatchParticipationLookup reads dispatch_participation and dispatch_type_text from
        // info as well.
        JepDetailCallback("派遣・参加先種別", "__dispatch_participation", DispatchParticipationLookup)
        JepDetail("活動開始日", "start_date")
        JepDetail("活動終了日", "end_date")
        // Total hours, shown with the 時間 suffix.
        JepDetail("派遣・参加先での通算活動時間", "dispatch_time", "時間")
        JepDetail("活動内容", "activity_contents")
        JepDetail("役割", "role")
        JepDetail("ふりかえり", "reflection")
    }
}
