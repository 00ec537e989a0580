package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

/**
 * 詳細項目の値を表示用の文字列に変換する処理
 */
typealias JepDetailCallbackContentCallback = (String, PfoJepEventInfo) -> String?
