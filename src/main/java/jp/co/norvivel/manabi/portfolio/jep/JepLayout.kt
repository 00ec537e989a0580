package jp.co.norvivel.manabi.portfolio.jep

/**
 * カテゴリの詳細項目を登録するレイアウト
 */
typealias JepLayout = () -> Unit
