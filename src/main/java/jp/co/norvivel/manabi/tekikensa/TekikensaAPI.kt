/*
 * Declares a top-level, publicly visible array of eight cookie name strings.
 */
package jp.co.norvivel.manabi.tekikensa

val cookieNames = arrayOf(
    "fnssso_https_key",
    "fnssso_http_key",
    "mnv_dat",
    "member_type_key",
    "ads_flg",
    "fnssso_https_sessionkey",
    "fnssso_https_key_sessionkey",
    "mana_fsk"
)
