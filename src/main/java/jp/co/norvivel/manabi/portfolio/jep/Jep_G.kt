/*
 * Builds category G001 inside a JepCategory block with five detail fields: honor name,
 * commendation date, awarder, reason and content, and self-evaluation.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepCategory
import jp.co.norvivel.manabi.portfolio.JepDetail

fun jep_G() {

    JepCategory("G001") {
        JepDetail("顕彰の名称", "honors_name")
        JepDetail("表彰日", "commendation_date")
        JepDetail("授与者・団体", "group")
        JepDetail("顕彰の理由・内容", "reason_contents_honors")
        JepDetail("自己評価", "evaluation")
    }
}
