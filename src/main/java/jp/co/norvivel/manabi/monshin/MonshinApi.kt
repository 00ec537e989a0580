package jp.co.norvivel.manabi.monshin

/** cookie保存に必要な項目 */
internal val cookieNames = arrayOf<String>("fnssso_https_key", "fnssso_http_key", "mnv_dat","fnssso_https_sessionkey","fnssso_https_key_sessionkey", "mana_fsk")
