/*
 * Lists the cookie names that AnkiCardRequest.prepare copies from WebCookie into each request's
 * cookie jar.
 */
package jp.co.norvivel.manabi.ankicard

internal val cookieNames = arrayOf(
    "fnssso_https_key",
    "mnv_dat",
    "member_type_key",
    "ads_flg",
    "fnssso_https_sessionkey",
    "fnssso_https_key_sessionkey",
    "mana_fsk"
)
