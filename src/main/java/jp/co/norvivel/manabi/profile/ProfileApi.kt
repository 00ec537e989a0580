/*
 * Top-level array of seven cookie names for other code to look up.
 */
package jp.co.norvivel.manabi.profile

val cookieNames = arrayOf("fnssso_https_key", "mnv_dat", "fnssso_http_key", "fnssso_https_sessionkey", "fnssso_https_key_sessionkey", "mana_fsk", "manakey")
