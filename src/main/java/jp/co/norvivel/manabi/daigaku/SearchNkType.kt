package jp.co.norvivel.manabi.daigaku

//一般選抜の入試区分（検索パラメータ nk_type）

enum class SearchNkType(val value: String) {
    PUBLICTEST("1"),         // 国公立大
    PRIVATEINDIVTEST("2"),   // 私立大独自方式
    PRIVATECOMMONTEST("3")   // 私立大共通テスト利用
}
