/*
 * Reads the cookies that the WebView's CookieManager holds for manabiHost and looks up single
 * values by name. allCookie fetches the cookie string again on every access, so each named getter
 * below rereads and rescans the whole list, and nothing is cached between calls.
 */
package jp.co.norvivel.manabi

import android.webkit.CookieManager
import com.orhanobut.logger.Logger

/**
 * WebView (CookieManager) が持つマナビのクッキーを読む
 */
object WebCookie {

    /**
     * manabiHost のクッキーを "名前=値" の並びで
     */
    val allCookie: List<String>
        get() = getAllCookie(appContext().manabiHost)

    fun getAllCookie(domain: String): List<String> {
        // CookieManager returns null when it stores no cookie for the domain, and that becomes an
        // empty list.
        val cookies = CookieManager.getInstance().getCookie(domain) ?: return listOf()
        // The string has the form "a=1; b=2", so splitting on ";" and trimming gives one
        // "name=value" entry per cookie, with empty pieces dropped.
        return cookies.split(";").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * 名前のクッキーの値。無ければ ""
     */
    fun getCookie(name: String): String {
        for (cookie in allCookie) {
            val index = cookie.indexOf("=")
            // Splits at the first "=", so a value that contains "=" stays whole: "k=a=b" with name
            // "k" gives "a=b". index > 0 skips entries that have no name before "=".
            if (index > 0 && cookie.substring(0, index) == name) return cookie.substring(index + 1)
        }
        return ""
    }

    val fnssso: String
        get() = getCookie("fnssso_https_key")

    val fnsssoSessionKey: String
        get() = getCookie("fnssso_https_sessionkey")

    val manaUk: String
        get() = getCookie("mana_uk")

    val psv: String
        get() = getCookie("psv")

    fun getDigiGrade(): String = getCookie("digi_grade")

    fun getMemberType(): String = getCookie("member_type_key")

    fun getDigiDigiorder(): String = getCookie("digi_digiorder")

    fun getDaihyoCode(): String = getCookie("daihyo_code")

    fun getCart(): String = getCookie("manabi-shiryolist")

    fun getSgShiryolist(): String = getCookie("manabi-sg-shiryolist")

    fun print() {
        Logger.d("web cookies: %s", allCookie.joinToString("; "))
    }
}
