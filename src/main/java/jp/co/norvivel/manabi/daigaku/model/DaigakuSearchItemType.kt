/*
 * Search item kinds, each with an Int value; Univ, the only one, is 0.
 */
package jp.co.norvivel.manabi.daigaku.model

enum class DaigakuSearchItemType(val value: Int) {
    Univ(0)
}
