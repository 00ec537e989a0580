/*
 * Lists university-area banner ad kinds, each paired with its string value.
 */
package jp.co.norvivel.manabi.daigaku

//大学エリアバナー広告種別
enum class AdBottomType(val value: String) {
    KOKKOUTG("KokkouTG"),
    UNIVCMP("univcompare"),
    TAIKENKI("Taikenki"),
}
