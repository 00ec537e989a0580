package jp.co.norvivel.manabi.moshimsg

/**
 * cookie names copied from the web cookie store into requests
 */
internal val cookieNames = arrayOf(
    "fnssso_https_key",
    "fnssso_http_key",
    "mnv_dat",
    "msgCtlFlg",
    "bi",
    "daihyo_code",
    "fnssso_https_sessionkey",
    "fnssso_https_key_sessionkey",
    "mana_fsk"
)
