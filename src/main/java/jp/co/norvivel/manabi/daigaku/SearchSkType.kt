package jp.co.norvivel.manabi.daigaku

//大学区分（検索パラメータ sk）

enum class SearchSkType(val value: String) {
    PUBLICUNIV("1"),     // 国公立大
    PRIVATEUNIV("2"),    // 私立大
    JUNIORCOLLEGE("3"),  // 短大
    OTHERCOLLEGE("4")    // その他
}
