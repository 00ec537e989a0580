/*
 * Top-level array that lists seven cookie names by their exact strings.
 */
package jp.co.norvivel.manabi.portfolio

val cookieNames = arrayOf(
	"fnssso_https_key",
	"mnv_dat",
	"member_type_key",
	"ads_flg",
	"fnssso_https_sessionkey",
	"fnssso_https_key_sessionkey",
	"mana_fsk"
)
