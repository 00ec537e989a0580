/*
 * Pairs three tab entries with integer values 0 to 2, each matching its ordinal.
 */
package jp.co.norvivel.manabi.portfolio

enum class PfoTabIndex(val value: Int) {
    Main(0),
    Shirase(1),
    Filter(2)
}
