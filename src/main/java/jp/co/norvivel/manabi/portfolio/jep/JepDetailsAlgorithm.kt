package jp.co.norvivel.manabi.portfolio.jep

/**
 * カテゴリの詳細項目を登録する処理
 */
typealias JepDetailsAlgorithm = () -> Unit
