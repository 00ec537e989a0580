package jp.co.norvivel.manabi.calendar

/**
 * cookie名のリスト
 */
val cookieNames = arrayOf(
    "fnssso_https_key",
    "fnssso_http_key",
    "mnv_dat",
    "bi",
    "daihyo_code",
    "member_type_key",
    "ads_flg",
    "digi_grade",
    "fnssso_https_sessionkey",
    "fnssso_https_key_sessionkey",
    "mana_fsk",
    "manakey"
)
