/*
 * Declares eleven cookie names as one shared top-level array.
 */
package jp.co.norvivel.manabi.home

val cookieNames = arrayOf(
    "fnssso_https_key",
    "fnssso_http_key",
    "mnv_dat",
    "bi",
    "digi_grade",
    "sch_code",
    "ga-value12",
    "daihyo_code",
    "fnssso_https_sessionkey",
    "fnssso_https_key_sessionkey",
    "mana_fsk"
)
