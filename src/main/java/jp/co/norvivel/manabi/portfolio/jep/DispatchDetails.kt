/*
 * Lists the dispatch or participation detail fields as JepDetail label-key pairs; only the
 * destination type is computed, by a callback.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail
import jp.co.norvivel.manabi.portfolio.JepDetailCallback

/**
 * 派遣・参加先の詳細項目
 */
object DispatchDetails: () -> Unit  {
    override fun invoke() {
        JepDetail("派遣・参加先名称", "dispatch_name")
        // The callback tests the __dispatch_participation value but indexes
        // jepDispatchParticipation with the separate dispatch_participation key, which it reads
        // through info.
        JepDetailCallback("派遣・参加先種別", "__dispatch_participation") { value, info ->
            if (value == "その他")
                info.detail("dispatch_type_text")
            else
                jepDispatchParticipation[info.detail("dispatch_participation")]
        }
        JepDetail("活動開始日", "start_date")
        JepDetail("活動終了日", "end_date")
        JepDetail("派遣・参加先での通算活動時間", "dispatch_time", "時間")
        JepDetail("活動内容", "activity_contents")
        JepDetail("役割", "role")
        JepDetail("ふりかえり", "reflection")
    }
}
