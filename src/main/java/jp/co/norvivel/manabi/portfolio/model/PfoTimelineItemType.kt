/*
 * Integer codes for the kinds of timeline entry, returned by getItemType.
 */
package jp.co.norvivel.manabi.portfolio.model

enum class PfoTimelineItemType(val value: Int) {
    // 学びの振り返り
    Stdt(0),
    // 進研イベント
    JepEvent(1),
    // 進研設問回答
    JepBulk(2),
}
