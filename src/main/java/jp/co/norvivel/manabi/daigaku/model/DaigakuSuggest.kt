/*
 * Holds the suggestion array under key, which is null until assigned.
 */
package jp.co.norvivel.manabi.daigaku.model

class DaigakuSuggest { // データ構造
    var key: Array<DaigakuSuggestItem>? = null
}
