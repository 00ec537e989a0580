package jp.co.norvivel.manabi.daigaku.model

class DaigakuSuggestItem { // データ構造
    var value: String? = null
    var label: String? = null

    /**
     * Filled by setup(); empty until then.
     */
    var namesForSearch: List<String> = listOf()

    fun setup() {
        namesForSearch = listOfNotNull(value, label)
    }
}
