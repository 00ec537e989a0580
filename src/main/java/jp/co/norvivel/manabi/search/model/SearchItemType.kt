/*
 * Lists search item categories, each tied to a fixed integer code from 0 to 5.
 */
package jp.co.norvivel.manabi.search.model

enum class SearchItemType(val value: Int) {
    All            (0),
    Univ           (1),
    Senmon         (2),
    Learning       (3),
    Job            (4),
    Manaplus       (5)
}
