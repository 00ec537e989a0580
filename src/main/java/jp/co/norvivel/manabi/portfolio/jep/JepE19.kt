/*
 * Lays out a research record as six plain label and key rows in order; no field is decoded through
 * a callback or given a unit.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.JepDetail

object JepE19 : JepLayout {
  override fun invoke(): Unit {
    JepDetail("研究テーマ", "research_theme")
    JepDetail("研究目的・内容", "research_purpose")
    JepDetail("テーマを選んだ理由", "reason_theme")
    JepDetail("開始日", "start_date")
    JepDetail("終了日", "end_date")
    JepDetail("研究のふりかえり・今後に活かしていきたいこと", "research_review_utilize")
  }
}
